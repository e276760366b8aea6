/*
 * Validates one account field type, exposing the last failure's message and the type handled.
 */
package app.account.field.validation;

public interface FieldValidator<T> {

    String getErrorMessage();

    boolean validate(com.pritelor.screen.createaccount.field.AccountField<T> UserField);

    com.pritelor.screen.createaccount.field.AccountField.Type getField();
}
