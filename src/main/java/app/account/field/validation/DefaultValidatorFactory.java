/*
 * Maps an account field type to a new validator for that type: email, password, text, number and
 * bool each get their own class, built with the type so getField can report it. Any other type
 * gives null, so callers must handle a missing validator. A null type throws NullPointerException
 * from the switch.
 */
package app.account.field.validation;

public class DefaultValidatorFactory implements ValidatorFactory {

    @Override
    public FieldValidator<?> createValidator(com.pritelor.screen.createaccount.field.AccountField.Type userField) {
        FieldValidator<?> fieldValidator = null;
        switch (userField) {
            case email:
                fieldValidator = new EmailFieldValidator(userField);
                break;
            case password:
                fieldValidator = new PasswordFieldValidator(userField);
                break;
            case text:
                fieldValidator = new TextFieldValidator(userField);
                break;
            case number:
                fieldValidator = new NumberFieldValidator(userField);
                break;
            case bool:
                fieldValidator = new BoolFieldValidator(userField);
                break;
            default:
                break;
        }

        return fieldValidator;
    }
}
