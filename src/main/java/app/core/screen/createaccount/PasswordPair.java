package app.core.screen.createaccount;

/**
 * The password and its confirmation as typed in the create-account form.
 */
public class PasswordPair {

    private final String password;
    private final String confirmPassword;

    public PasswordPair(String password, String confirmPassword) {
        this.password = password;
        this.confirmPassword = confirmPassword;
    }

    public String getPassword() { return password; }

    public String getConfirmPassword() { return confirmPassword; }
}
