/*
 * Collects a password and its confirmation in two inputs inside this layout and exposes them
 * together as one PasswordPair value. Bind sets the label and confirmation hint, fills both inputs
 * from any stored pair and sets the counters; losing focus on either input rebuilds the pair from
 * both texts and validates it. Validation errors are redirected to the first input's layout, while
 * clearing turns error display off on both this layout and the first one.
 */
package app.createaccount.fields;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.config.SemanticStrings;
import com.pritelor.screen.createaccount.field.CreateAccountField;
import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.R;

import app.core.screen.createaccount.PasswordPair;

/**
 * Password field with confirmation
 */
public class PasswordFieldView extends BaseFieldView<PasswordPair> implements TextWatcher {

    /**
     * The first password edit text
     */
    private EditText firstInput;
    /**
     * The first password input layout
     */
    private TextInputLayout firstLayout;
    /**
     * The second password input
     */
    private EditText secondInput;
    /**
     * The second password input layout
     */

    private TextInputLayout secondLayout;

    /**
     * Create the view
     *
     * @param context the context
     */
    public PasswordFieldView(Context context) {
        super(context);
    }

    @Override
    protected void findViews() {
        firstInput = findViewById(R.id.password_field);
        firstLayout = findViewById(R.id.password_layout);
        secondInput = findViewById(R.id.confirm_password_field);
        secondLayout = findViewById(R.id.confirm_password_layout);
    }

    @Override
    public void updateViews() {
        // All four inner views and the field are required; before bind the field is null, so the
        // call from the base constructor does nothing.
        if (firstInput != null && secondInput != null && firstLayout != null && secondLayout != null && field != null) {
            String hintText = field.getConfirmationHint();
            // TextUtils.isEmpty covers both null and "", so either case falls back to the default
            // confirmation hint.
            if (TextUtils.isEmpty(hintText)) {
                hintText = SemanticStrings.createAccountFieldConfirmPasswordHintText();
            }
            // set the hint
            firstLayout.setHint(field.getLabel());
            secondLayout.setHint(hintText);

            // update the text
            PasswordPair pair = field.getValue();
            // With no stored pair, both inputs keep their current text.
            if (pair != null) {
                firstInput.setText(pair.getPassword());
                secondInput.setText(pair.getConfirmPassword());
            }

            // One listener serves both inputs, so leaving either one validates the whole pair,
            // even before the confirmation has been typed.
            firstInput.setOnFocusChangeListener(this);
            secondInput.setOnFocusChangeListener(this);

            // Both counters follow the same rule: shown only when the maximum length is positive.
            firstLayout.setCounterEnabled(field.getMaxLength() > 0);
            secondLayout.setCounterEnabled(field.getMaxLength() > 0);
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
        if (field != null) {
            field.setValue(getValue());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_field_password;
    }

    @Override
    protected CreateAccountField.Type getType() {
        return CreateAccountField.Type.password;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus && field != null && firstInput != null && secondInput != null) {
            PasswordPair pair = new PasswordPair(
                    firstInput.getText().toString(),
                    secondInput.getText().toString()
            );
            // validate() sets the pair again through getValue() with the same two texts, since
            // neither is trimmed.
            field.setValue(pair);
            validate();
        }
    }

    @Override
    public void setError(CharSequence error) {
        // override so that we set the error on the top field
        if (firstLayout != null) {
            // Errors never appear on this outer layout itself; if the first layout was not found,
            // they are dropped.
            firstLayout.setError(error);
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        // Applies to both this layout and the first one, since setError writes to the first.
        super.setErrorEnabled(enabled);
        if (firstLayout != null){
            firstLayout.setErrorEnabled(enabled);
        }
    }

    @Override
    public PasswordPair getValue() {
        if (firstInput != null && secondInput != null) {
            return new PasswordPair(
                    firstInput.getText().toString(),
                    secondInput.getText().toString()
            );
        }
        // Null when either input is missing from the layout.
        return null;
    }
}
