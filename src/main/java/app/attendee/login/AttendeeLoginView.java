package app.attendee.login;

import app.callback.CallbackBase;

/**
 * The attendee login view
 */
public interface AttendeeLoginView extends CallbackBase {

    /**
     * Show the login form
     */
    void showLoginForm();

    /**
     * Finish the login process
     */
    void finishLogin();
}
