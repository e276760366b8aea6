/*
 * Validates a free-text field with two ordered checks: a required field must be non-empty, and any
 * present value must reach the field's minimum length. The rules match the email validator without
 * its format check, and each call resets the stored message first.
 */
package app.account.field.validation;

import android.text.TextUtils;

import app.config.SemanticStrings;

public class TextFieldValidator implements FieldValidator<String> {

    private final com.pritelor.screen.createaccount.field.AccountField.Type field;
    private String errorMessage;

    public TextFieldValidator(com.pritelor.screen.createaccount.field.AccountField.Type field) {
        this.field = field;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(com.pritelor.screen.createaccount.field.AccountField<String> field) {
        errorMessage = null;

        if (field == null) {
            return true;
        }

        String value = field.getValue();

        if (field.isRequired() && TextUtils.isEmpty(value)) {
            errorMessage = field.getRequiredMessage();
            return false;
        }

        // With an optional field and minimum length 3, "" passes, "ab" fails with the short
        // message and "abc" passes.
        if (field.isRequired() || !TextUtils.isEmpty(value)) {
            if (value != null && value.length() < field.getMinLength()) {
                errorMessage = SemanticStrings.createAccountTextShortMessage(field.getMinLength());
                return false;
            }
        }

        return true;
    }

    @Override
    public com.pritelor.screen.createaccount.field.AccountField.Type getField() {
        return field;
    }
}
