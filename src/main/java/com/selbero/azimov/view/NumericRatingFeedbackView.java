/*
 * Shows a five-point rating widget for a feedback question and restores a saved rating in bind. On
 * each selection it stores the rating as a one-element JSON array, saves it and reports the change
 * to the base class.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONException;

public class NumericRatingFeedbackView extends FeedbackQuestionView implements RatingBarWidget.OnRatingChangeListener {

    private RatingBarWidget ratingWidget;

    /**
     * Default Constructor.
     *
     * @param context the Context
     */
    public NumericRatingFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return (ratingWidget.getRating() > 0);
    }

    @Override
    public void onRatingSelected(int rating) {
        setFeedbackVisible(false);
        JSONArray newVal = new JSONArray();
        newVal.put(rating);
        answer.setAnswer(newVal);
        answer.save();
        propagateFeedbackChange(true, answer.getAnswer());
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);
        // A new widget is created and added on every bind call, so binding the same view twice
        // adds a second widget.
        ratingWidget = new RatingBarWidget(getContext(), 5);
        addView(ratingWidget);
        // Only the first element is read. A saved answer of [4] gives rating 4, while a
        // non-numeric entry is logged and leaves the widget unset.
        if (savedAnswer != null && savedAnswer.length() > 0) {
            try {
                int value = savedAnswer.getInt(0);
                ratingWidget.setRating(value);
            } catch (JSONException e) {
                LogUtil.logVerbose("AzimovScaleRatingFeedbackView", e.getMessage());
            } catch (NumberFormatException exception) {
                LogUtil.logVerboseWithError("AzimovScaleRatingFeedbackView", "Can't parse int.", exception);
            }
        }
        // The listener is attached after restoring, so the restored rating never reaches
        // onRatingSelected and is not saved again.
        ratingWidget.setOnRatingChangeListener(this);
    }
}
