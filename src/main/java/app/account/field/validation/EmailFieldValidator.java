/*
 * Validates an email string field with three ordered checks, stopping at the first failure: a
 * required field must be non-empty, a present value must reach the field's minimum length, and a
 * non-empty value must match the platform's email address pattern. An optional empty value passes
 * all three.
 */
package app.account.field.validation;

import android.text.TextUtils;
import android.util.Patterns;

import app.config.SemanticStrings;

public class EmailFieldValidator implements FieldValidator<String> {

    private final com.pritelor.screen.createaccount.field.AccountField.Type field;
    private String errorMessage;

    public EmailFieldValidator(com.pritelor.screen.createaccount.field.AccountField.Type field) {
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

        if (field.isRequired() || !TextUtils.isEmpty(value)) {
            if (value != null && value.length() < field.getMinLength()) {
                errorMessage = SemanticStrings.createAccountEmailShortMessage(field.getMinLength());
                return false;
            }
        }

        if (!TextUtils.isEmpty(value) && !Patterns.EMAIL_ADDRESS.matcher(value).matches()) {
            errorMessage = SemanticStrings.createAccountEmailInvalidFormatMessage();
            return false;
        }

        return true;
    }

    @Override
    public com.pritelor.screen.createaccount.field.AccountField.Type getField() {
        return field;
    }
}
