/*
 * Presents a five-star RatingBar from an inflated layout and restores the saved rating in bind. On
 * user changes it stores the rating as a one-element JSON array, saves it and notifies the base
 * class. A zero rating is raised to one before anything is stored.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONException;

public class ScaleRatingFeedbackView extends FeedbackQuestionView implements RatingBar.OnRatingBarChangeListener  {

    private RatingBar ratingBar;

    /**
     * Default Constructor.
     *
     * @param context the Context
     */
    public ScaleRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return (ratingBar.getRating() > 0);
    }

    @Override
    public void bind(FeedbackQuestion question, final FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);

        LayoutInflater.from(getContext()).inflate(ResourceIds3.layoutScaleRating, this);
        ratingBar = (RatingBar) findViewById(ResourceIds2.ratingBar);
        // A max of 5 with a step of 1 restricts the bar to whole values from 0 to 5.
        ratingBar.setMax(5);
        ratingBar.setStepSize(1);
        if (savedAnswer != null && savedAnswer.length() > 0) {
            try {
                // Saved answers are read as doubles, so [3] and [3.0] both restore three stars. A
                // non-numeric first element is logged and the bar stays at its default.
                double value = savedAnswer.getDouble(0);
                ratingBar.setRating((float) value);
            } catch (JSONException e) {
                LogUtil.logVerbose("AzimovScaleRatingFeedbackView", e.getMessage());
            } catch (NumberFormatException exception) {
                LogUtil.logVerboseWithError("AzimovScaleRatingFeedbackView", "Can't parse float.", exception);
            }
        }
        // Registering after restoring keeps the restored value from reaching onRatingChanged.
        ratingBar.setOnRatingBarChangeListener(this);
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean touched) {
        setFeedbackVisible(false);
        // A rating of zero is not allowed; raise it to the minimum
        if (rating == 0) {
            rating = 1;
            // Writing 1 back to the bar keeps the displayed stars in step with the value that will
            // be stored.
            ratingBar.setRating(rating);
        }

        // touched is the fromUser flag, so changes not made by the user, including setRating
        // calls, are shown but not stored.
        if (touched) {
            try {
                JSONArray response = new JSONArray();
                // JSONArray.put with a floating value throws JSONException for NaN or infinite
                // numbers, which is why this block catches it.
                response.put(rating);

                answer.setAnswer(response);
                answer.save();
                propagateFeedbackChange(true, answer.getAnswer());
            } catch (JSONException e) {
                LogUtil.logVerboseWithError("AzimovScaleRatingFeedbackView", "JSON ERROR", e);
            }
        }
    }

}
