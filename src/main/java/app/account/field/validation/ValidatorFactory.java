/*
 * Creates the FieldValidator suited to an account field type.
 */
package app.account.field.validation;

public interface ValidatorFactory {

    FieldValidator createValidator(com.pritelor.screen.createaccount.field.AccountField.Type userField);
}
