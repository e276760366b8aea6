/*
 * Shows a free-text feedback question as one edit field and saves the answer on every edit. bind
 * lets the base view bind the question first, then builds the input, fills it from the saved
 * answer and only after that adds itself as text watcher, so restoring the saved text doesn't
 * trigger a save. Each later change replaces the answer with a one-element array, or an empty
 * array when the field is empty, saves it and reports it upward.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.AnswerUtils;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;

/**
 * Free-text question: the text typed into the answer input is saved as a one-element array.
 */
public class DescriptionFeedbackView extends FeedbackQuestionView implements TextWatcher {

    private EditText input;

    public DescriptionFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return !TextUtils.isEmpty(input.getText().toString().trim());
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);
        input = new AzimovEditText(getContext());
        input.setId(ResourceIds2.answerInput);
        input.setHint(question.getConfig().optString("placeholder"));
        // When there is no first saved value (null), the field stays empty and shows the
        // placeholder hint.
        String saved = AnswerUtils.firstAnswer(savedAnswer);
        if (saved != null) {
            input.setText(saved);
        }
        input.addTextChangedListener(this);
        addView(input);
    }

    @Override
    public void afterTextChanged(Editable text) {
        setFeedbackVisible(false);
        JSONArray newVal = new JSONArray();
        // The text is stored untrimmed, so a field holding only spaces still saves a one-element
        // answer, while an emptied field saves [].
        if (text.length() > 0) {
            newVal.put(text.toString());
        }
        answer.setAnswer(newVal);
        answer.save();
        propagateFeedbackChange(true, answer.getAnswer());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
