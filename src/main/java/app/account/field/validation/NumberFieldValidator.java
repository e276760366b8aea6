/*
 * Validates an integer field: a required field must hold a value, and any present value's decimal
 * text must reach the field's minimum length. Optional empty fields pass, and each call clears the
 * previous message first.
 */
package app.account.field.validation;

import app.config.SemanticStrings;

public class NumberFieldValidator implements FieldValidator<Integer> {

    private final com.pritelor.screen.createaccount.field.AccountField.Type field;
    private String errorMessage;

    public NumberFieldValidator(com.pritelor.screen.createaccount.field.AccountField.Type field) {
        this.field = field;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(com.pritelor.screen.createaccount.field.AccountField<Integer> UserField) {
        errorMessage = null;

        if (UserField == null) {
            return true;
        }

        Integer value = UserField.getValue();

        if (UserField.isRequired() && value == null) {
            errorMessage = UserField.getRequiredMessage();
            return false;
        }

        // Length is counted on the digit string: with minimum length 4, the value 123 gives "123"
        // of length 3 and fails, and a minus sign counts, so -123 has length 4 and passes.
        if ((UserField.isRequired() || value != null)
                && (value == null ? "" : value.toString()).length() < UserField.getMinLength()) {
            errorMessage = SemanticStrings.createAccountNumberShortMessage(UserField.getMinLength());
            return false;
        }

        return true;
    }

    @Override
    public com.pritelor.screen.createaccount.field.AccountField.Type getField() {
        return field;
    }
}
