/*
 * Validates a password field whose value is a PasswordPair of a password and its confirmation.
 * Only required fields are checked, in order: a non-empty password, a password of at least the
 * minimum length, a non-empty confirmation, then an exact match; the first failure sets the
 * message and returns false. Optional fields always pass whatever they hold.
 */
package app.account.field.validation;

import android.text.TextUtils;

import app.config.SemanticStrings;
import app.core.screen.createaccount.PasswordPair;

public class PasswordFieldValidator implements FieldValidator<PasswordPair> {

    private final com.pritelor.screen.createaccount.field.AccountField.Type field;
    private String errorMessage;

    public PasswordFieldValidator(com.pritelor.screen.createaccount.field.AccountField.Type field) {
        this.field = field;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(com.pritelor.screen.createaccount.field.AccountField<PasswordPair> UserField) {
        errorMessage = null;

        if (UserField == null) {
            return true;
        }

        PasswordPair passwordPair = UserField.getValue();

        if (UserField.isRequired()) {
            if (passwordPair == null || TextUtils.isEmpty(passwordPair.getPassword())) {
                errorMessage = UserField.getRequiredMessage();
                return false;
            }

            // Length is checked before the confirmation, so with minimum 8 the password "secret"
            // (6 characters) reports the short message even when the confirmation is also blank.
            if (passwordPair.getPassword().length() < UserField.getMinLength()) {
                errorMessage = SemanticStrings
                        .createAccountPasswordShortMessage(UserField.getMinLength());
                return false;
            }

            if (TextUtils.isEmpty(passwordPair.getConfirmPassword())) {
                errorMessage = UserField.getRequiredMessage();
                return false;
            }

            // The comparison is exact and case-sensitive, so "Secret1" and "secret1" report a
            // mismatch.
            if (!passwordPair.getPassword().equals(passwordPair.getConfirmPassword())) {
                errorMessage = SemanticStrings.createAccountPasswordsMismatchMessage();
                return false;
            }

            return true;
        }

        return true;
    }


    @Override
    public com.pritelor.screen.createaccount.field.AccountField.Type getField() {
        return field;
    }
}
