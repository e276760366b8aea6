/*
 * Edits an email address: bind fills the hint, counter and text from the field, and losing focus
 * stores the text and validates it through the base class, which stores the trimmed value again
 * before checking it.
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
 * Simple email view
 */
public class EmailFieldView extends BaseFieldView<String> implements TextWatcher {

    /**
     * The edit text
     */
    private EditText editText;

    /**
     * Create the field
     *
     * @param context the context
     */
    public EmailFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        editText = findViewById(R.id.email_field);
    }

    @Override
    public void updateViews() {
        if (editText != null && field != null) {
            setHint(field.getLabel());
            // The counter shows only for a positive maximum length; zero or a negative value hides
            // it.
            setCounterEnabled(field.getMaxLength() > 0);
            // A null value leaves the box empty, since EditText shows null as empty text.
            editText.setText(field.getValue());
            editText.setOnFocusChangeListener(this);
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
            field.setValue(editText.getText().toString());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_field_email;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.email;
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
        // Trims surrounding whitespace; null only when the edit text was not found in the layout.
        return editText == null ? null : editText.getText().toString().trim();
    }
}
