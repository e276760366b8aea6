/*
 * Edits a whole-number field: text is parsed with Integer.valueOf, so the value is stored as an
 * Integer, and text that does not parse becomes null with an invalid-number error. Bind writes any
 * stored number back as text; losing focus parses, stores and validates through the base class.
 */
package app.createaccount.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.config.SemanticStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.selbero.azimov.R;

import java.util.Locale;

/**
 * Simple number field view
 */
public class NumberFieldView extends BaseFieldView<Integer> implements TextWatcher {

    /**
     * The edit text
     */
    private EditText editText;

    /**
     * Create the view
     *
     * @param context the context
     */
    public NumberFieldView(Context context) {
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
            setCounterEnabled(field.getMaxLength() > 0);
            Integer val = field.getValue();
            if (val != null) {
                // Formats with the default locale and no grouping, so 1234 appears as "1234"; a
                // null value leaves whatever text the box already holds.
                editText.setText(String.format(Locale.getDefault(), "%d", val));
            }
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
            field.setValue(getValue());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_field_number;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.number;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (field != null && editText != null) {
                try {
                    // "42" parses to 42; "", "4.5", "abc" or a value beyond the int range such as
                    // "3000000000" throw and land in the catch.
                    Integer number = Integer.valueOf(editText.getText().toString());
                    field.setValue(number);
                } catch (NumberFormatException e) {
                    // This message can be replaced right away: validate() reparses through
                    // getValue(), which sets it again, then shows the validator's message or
                    // clears the error if the validator accepts a null value.
                    setError(SemanticStrings.createAccountNumberInvalidMessage());
                }
                validate();
            }
        }
    }

    @Override
    public Integer getValue() {
        if (editText != null) {
            try {
                // The text is not trimmed, so " 5" fails to parse and yields null.
                return Integer.valueOf(editText.getText().toString());
            } catch (NumberFormatException e) {
                setError(SemanticStrings.createAccountNumberInvalidMessage());
            }
        }
        // Also returned when the edit text is missing, in which case no error is set.
        return null;
    }
}
