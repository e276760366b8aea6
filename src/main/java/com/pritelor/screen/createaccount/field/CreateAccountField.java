package com.pritelor.screen.createaccount.field;

/**
 * A field of the create-account form as its views bind it (the same model as {@link AccountField}).
 */
public class CreateAccountField<T> extends AccountField<T> {

    public CreateAccountField(Type type, String label, boolean required, String requiredMessage,
                              int minLength, int maxLength, String confirmationHint) {
        super(type, label, required, requiredMessage, minLength, maxLength, confirmationHint);
    }
}
