/*
 * Shows a multiple-choice feedback question as one check box per choice and saves the whole set of
 * checked keys whenever any box changes. A choice may be an object with key and name, or a plain
 * string used as both key and label. Each box is checked from the saved answer before its listener
 * is attached, so restoring the saved state doesn't trigger a save.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.selbero.azimov.agenda.ListUtils;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multiple-choice question: one check box per choice, tagged with its key; the answer is the array
 * of the checked keys.
 */
public class MultiFeedbackView extends FeedbackQuestionView implements CompoundButton.OnCheckedChangeListener {

    /**
     * Kept in choice order, so the saved keys follow the order of the choices, not the order of
     * clicks.
     */
    private final List<CheckBox> boxes = new ArrayList<CheckBox>();

    public MultiFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return checkedKeys().length() > 0;
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);
        JSONArray choices = question.getConfig().optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            String key = choice != null ? choice.optString("key") : choices.optString(i);
            CheckBox box = new AzimovCheckBox(getContext());
            box.setTag(key);
            box.setText(choice != null ? choice.optString("name") : key);
            box.setChecked(ListUtils.containsValue(key, savedAnswer));
            box.setOnCheckedChangeListener(this);
            boxes.add(box);
            addView(box);
        }
    }

    /**
     * Builds the answer from the boxes' tags, which hold the keys; with nothing checked it returns
     * an empty array.
     */
    private JSONArray checkedKeys() {
        JSONArray keys = new JSONArray();
        for (CheckBox box : boxes) {
            if (box.isChecked()) {
                keys.put(box.getTag());
            }
        }
        return keys;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        setFeedbackVisible(false);
        answer.setAnswer(checkedKeys());
        answer.save();
        propagateFeedbackChange(true, answer.getAnswer());
    }
}
