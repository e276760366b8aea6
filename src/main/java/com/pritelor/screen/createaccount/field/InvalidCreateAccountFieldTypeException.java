package com.pritelor.screen.createaccount.field;

/**
 * A field view was bound to a field or validator of another type.
 */
public class InvalidCreateAccountFieldTypeException extends RuntimeException {

    public InvalidCreateAccountFieldTypeException(AccountField.Type expected, AccountField.Type actual) {
        super("Expected a field of type " + expected + " but got " + actual);
    }
}
