/*
 * Shows a single-choice feedback question as a spinner and saves the chosen key on each selection.
 * bind builds two parallel lists, the display names for the adapter and the keys in the same
 * order, both starting with an empty entry whose key is null, so a spinner position maps straight
 * to its key. A choice may be an object with key and name, or a plain string used as both. The
 * saved first answer picks the starting row, and the listener is attached only after that
 * selection is set.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.selbero.azimov.agenda.AnswerUtils;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.userdata.FavoriteSync;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Single choice from a drop-down list; the first, empty entry means no answer.
 */
public class DropdownFeedbackView extends FeedbackQuestionView implements AdapterView.OnItemSelectedListener {

    private Spinner spinner;
    /**
     * Indexed like the spinner rows; index 0 holds null for the blank entry.
     */
    private final List<String> keys = new ArrayList<String>();

    public DropdownFeedbackView(Context context) {
        super(context);
    }

    @Override
    public boolean isFeedbackEmpty() {
        return spinner.getSelectedItemPosition() > 0;
    }

    @Override
    public void bind(FeedbackQuestion question, FavoriteSync answer, JSONArray savedAnswer) {
        super.bind(question, answer, savedAnswer);
        List<String> names = new ArrayList<String>();
        names.add("");
        keys.add(null);
        JSONArray choices = question.getConfig().optJSONArray("choices");
        for (int i = 0; choices != null && i < choices.length(); i++) {
            JSONObject choice = choices.optJSONObject(i);
            keys.add(choice != null ? choice.optString("key") : choices.optString(i));
            names.add(choice != null ? choice.optString("name") : choices.optString(i));
        }
        spinner = new Spinner(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // A null saved answer matches the null at index 0, and a key not among the choices gives
        // -1, which is clamped to 0, the blank row.
        int selected = keys.indexOf(AnswerUtils.firstAnswer(savedAnswer));
        spinner.setSelection(Math.max(selected, 0), false);
        spinner.setOnItemSelectedListener(this);
        addView(spinner);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setFeedbackVisible(false);
        JSONArray newVal = new JSONArray();
        // Position 0, the blank row, saves an empty array, so choosing it clears the answer.
        if (position > 0) {
            newVal.put(keys.get(position));
        }
        answer.setAnswer(newVal);
        answer.save();
        propagateFeedbackChange(true, answer.getAnswer());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
