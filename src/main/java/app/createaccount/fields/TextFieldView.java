/*
 * Edits free text: bind fills the hint, counter and text and registers this view as a text
 * watcher, so each edit copies the raw text into the field; losing focus copies it again and
 * validates through the base class.
 */
package app.createaccount.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

/**
 * Simple text field view
 */
public class TextFieldView extends BaseFieldView<String> implements TextWatcher {

    /**
     * The text box
     */
    private EditText editText;

    /**
     * Create the view
     *
     * @param context the context
     */
    public TextFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        editText = findViewById(R.id.edit_text);
    }

    @Override
    public void updateViews() {
        if (editText != null && field != null) {
            setHint(field.getLabel());
            // The counter shows only when the maximum length is positive; zero or a negative value
            // hides it.
            setCounterEnabled(field.getMaxLength() > 0);
            editText.setText(field.getValue());
            editText.setOnFocusChangeListener(this);
            // From here on each keystroke reaches afterTextChanged, so the field tracks the box
            // without waiting for focus loss.
            editText.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (editText != null && field != null) {
            // Stores the text exactly as typed, surrounding spaces included.
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_field_text;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.text;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && editText != null) {
                field.setValue(editText.getText().toString());
                validate();
            }
        }
    }

    @Override
    public String getValue() {
        // Unlike the email view, the text is not trimmed, so " abc " is stored and validated with
        // its spaces; null only when the edit text is missing.
        return editText == null ? null : editText.getText().toString();
    }
}
