/*
 * Holds one form field's settings, fixed at construction, together with the entered value, which
 * is its only mutable state.
 */
package com.pritelor.screen.createaccount.field;

/**
 * One field of the create-account form: its kind, label, rules and the value entered.
 */
public class AccountField<T> {

    /**
     * The kinds a field can have; the lowercase constant names are used as they stand.
     */
    public enum Type { email, password, text, number, bool }

    private final Type type;
    private final String label;
    private final boolean required;
    private final String requiredMessage;
    private final int minLength;
    private final int maxLength;
    private final String confirmationHint;
    /**
     * Null until setValue is called; the caller chooses T to fit the field's type.
     */
    private T value;

    /**
     * The arguments are stored exactly as given; this constructor checks none of them, including
     * the order of minLength and maxLength.
     */
    public AccountField(Type type, String label, boolean required, String requiredMessage,
                        int minLength, int maxLength, String confirmationHint) {
        this.type = type;
        this.label = label;
        this.required = required;
        this.requiredMessage = requiredMessage;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.confirmationHint = confirmationHint;
    }

    public Type getType() { return type; }

    public String getLabel() { return label; }

    public boolean isRequired() { return required; }

    public String getRequiredMessage() { return requiredMessage; }

    public int getMinLength() { return minLength; }

    public int getMaxLength() { return maxLength; }

    public String getConfirmationHint() { return confirmationHint; }

    /**
     * Returns null before the first setValue.
     */
    public T getValue() { return value; }

    public void setValue(T value) { this.value = value; }
}
