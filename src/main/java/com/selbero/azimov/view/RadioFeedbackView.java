/*
 * Builds one radio button per choice in the question config's "choices" array and checks the one
 * matching the saved answer. On each selection it stores the chosen key as a one-element JSON
 * array, saves it and notifies the base class.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.selbero.azimov.agenda.AnswerUtils;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONObject;

public class RadioFeedbackView extends FeedbackQuestionView implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup radioGroup;

    private JSONArray choices;

    public RadioFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return (radioGroup.getCheckedRadioButtonId() != -1);
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);

        radioGroup = new RadioGroup(getContext());
        addView(radioGroup);
        JSONObject config = question.getConfig();
        // A missing "choices" array leaves the group empty, but the listener is still attached.
        choices = config.optJSONArray("choices");
        if (choices != null) {
            int len = choices.length();
            RadioButton selectedButton = null;
            // Saved answers are compared as strings against each choice key. If several choices
            // match, the last one wins because selectedButton is overwritten.
            String selected = AnswerUtils.firstAnswer(savedAnswer);
            String key;
            String name;
            for (int i = 0; i < len; i++) {
                JSONObject choice = choices.optJSONObject(i);
                if (choice != null) {
                    key = choice.optString("key");
                    name = choice.optString("name");
                } else {
                    //No key value pairs, Keys and names are just strings
                    key = choices.optString(i);
                    // A plain string entry such as "Yes" serves as both the tag and the visible
                    // text.
                    name = key;
                }
                RadioButton button = new AzimovRadioButton(getContext());
                // The tag holds the key, so onCheckedChanged can recover it from the checked
                // button without a lookup table.
                button.setTag(key);
                button.setText(name);

                if (TextUtils.equals(key, selected)) {
                    selectedButton = button;
                }
                radioGroup.addView(button);
            }
            if (selectedButton != null) {
                // Checking happens after all buttons are in the group and before the listener is
                // set, so restoring a saved answer does not trigger a save.
                selectedButton.setChecked(true);
            }
        }
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        setFeedbackVisible(false);
        RadioButton radioButton = (RadioButton) group.findViewById(checkedId);
        // The value saved is the key stored as the button's tag in bind, not the visible name.
        String key = (String) radioButton.getTag();

        JSONArray newVal = new JSONArray();
        newVal.put(key);

        answer.setAnswer(newVal);
        answer.save();
        propagateFeedbackChange(true, answer.getAnswer());
    }
}
