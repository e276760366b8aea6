/*
 * Checks that two account fields of the same type hold equal values, as for a confirm-field pair,
 * and builds a mismatch message naming both labels when they don't. Unlike the FieldValidator
 * classes it takes its fields in the constructor and sets errorMessage only on failure, never
 * clearing it.
 */
package app.account.field.validation;

import app.config.SemanticStrings;

/**
 * Compares two fields to make sure they're the same
 */
public class FieldMatchChecker {

    private final com.pritelor.screen.createaccount.field.AccountField first;
    private final com.pritelor.screen.createaccount.field.AccountField second;
    private String errorMessage;

    public FieldMatchChecker(com.pritelor.screen.createaccount.field.AccountField first, com.pritelor.screen.createaccount.field.AccountField second) {
        this.first = first;
        this.second = second;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Compare the two fields
     *
     * @return true if they're the same
     */
    public boolean validate() {
        boolean isValid = false;

        // Two null values count as a match, while a null second field or differing types fail; the
        // first field must not be null, since its type and value are read unconditionally.
        if (second != null && first.getType() == second.getType() &&
                ((second.getValue() == null && first.getValue() == null) ||
                        first.getValue() != null && first.getValue().equals(second.getValue()))) {
            isValid = true;
        }

        if (!isValid) {
            // A missing second field is named with an empty label.
            errorMessage = SemanticStrings.createAccountConfirmFieldsMismatchMessage(
                    first.getLabel(), second == null ? "" : second.getLabel());
        }

        return isValid;
    }
}
