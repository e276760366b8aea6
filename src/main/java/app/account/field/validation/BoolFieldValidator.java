/*
 * Checks a boolean account field: a required field passes only when its value is true, so null or
 * false gives the field's required message, while optional fields and a null field always pass.
 * The message from the latest validate call is kept until the next call.
 */
package app.account.field.validation;

public class BoolFieldValidator implements FieldValidator<Boolean> {

    private final com.pritelor.screen.createaccount.field.AccountField.Type field;
    private String errorMessage;

    public BoolFieldValidator(com.pritelor.screen.createaccount.field.AccountField.Type field) {
        this.field = field;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public boolean validate(com.pritelor.screen.createaccount.field.AccountField<Boolean> UserField) {
        // Cleared first so a passing call doesn't leave a stale message from an earlier failure.
        errorMessage = null;

        if (UserField == null) {
            return true;
        }

        Boolean value = UserField.getValue();
        boolean isValid = true;

        if (UserField.isRequired() && (value == null || !value)) {
            isValid = false;
        }

        if (!isValid) {
            errorMessage = UserField.getRequiredMessage();
        }

        return isValid;
    }

    @Override
    public com.pritelor.screen.createaccount.field.AccountField.Type getField() {
        return field;
    }
}
