/*
 * Turns a radio question into a yes/no one. Before the parent's bind, it writes a "choices" array
 * with key "1" (the yes string) and key "0" (the no string) into the question's config. The config
 * object is changed in place on every bind.
 */
package com.selbero.azimov.view;

import android.content.Context;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Yes/no question: a single choice between the keys "1" (yes) and "0" (no).
 */
public class YesNoFeedbackView extends RadioFeedbackView {

    public YesNoFeedbackView(Context context) {
        super(context);
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        try {
            JSONArray choices = new JSONArray()
                    .put(new JSONObject().put("key", "1").put("name", getContext().getString(StringIds2.feedbackYes)))
                    .put(new JSONObject().put("key", "0").put("name", getContext().getString(StringIds2.feedbackNo)));
            // Replaces any choices the question already had.
            question.getConfig().put("choices", choices);
        } catch (org.json.JSONException e) {
            // only string keys are put
        }
        // Runs after the config change, so the parent builds its radio buttons from the yes/no
        // choices.
        super.bind(question, answer, savedAnswer);
    }
}
