package app.attendee.login;

import app.component.shortcut.ProductManager;
import e.c.i.navigation.NavigationComponent;
import app.navigation.menu.NavigationMenu;
import com.platform.core.presenter.BasePresenter;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Presents the attendee login
 */
public class AttendeeLoginPresenter extends BasePresenter<AttendeeLoginView> {

    /**
     * The request to open once logged in
     */
    private NavigationRequest attendee;

    /**
     * True once a login is submitted
     */
    private boolean loginSubmitted = false;

    /**
     * Start the login
     *
     * @param user The user name
     * @param pass The password
     */
    private void login(final String user, final String pass) {
        AttendeeApi.getInstance().saveSyncTokens(user, pass, this::postLoginResult);
    }

    /**
     * Post the login result
     *
     * @param result The login result
     */
    private void postLoginResult(final Boolean result) {
        // The result is moved onto the UI thread before the view is touched.
        UiUtils.runOnUiThread(() -> handleLoginResult(result));
    }

    /**
     * Handles the login result
     *
     * @param result The login result
     */
    private void handleLoginResult(final Boolean result) {
        AttendeeLoginView loginView = getView();

        if (loginView != null) {
            // A null result counts as a failed login; if no view is attached the result is
            // dropped.
            if (result != null && result) {
                MessageBuilder.create()
                        .setMessage(R.string.loginSuccessMessage)
                        .setDuration(MessageDuration.SnackbarDuration.LONG)
                        .show();

                completeLogin();
            } else {
                loginView.showLoginForm();
            }
        }
    }

    /**
     * Bind the navigation request we want to resolve
     *
     * @param request The navigation request
     */
    public void bindAttendee(final NavigationRequest request) {
        // Valid requests log in straight away and then open the first section item of the
        // navigation menu, or an empty request when the menu has none.
        if (request.isValid()) {
            NavigationMenu menu = ProductManager
                    .getInstance()
                    .getComponent(NavigationComponent.class)
                    .getStateObservable()
                    .blockingFirst();

            // Set before login starts so the target is ready when the result arrives.
            attendee = menu
                    .firstSectionItems()
                    .map(item -> new NavigationRequest(item.getUrl()))
                    .blockingGet(new NavigationRequest(""));


            login(request.getUsername(), request.getPassword());
        } else {
            // Invalid requests keep the request's own target for after login, set before the form
            // is shown since an attendee already logged in completes the login straight away.
            attendee = new NavigationRequest(request.getTarget());

            AttendeeLoginView loginView = getView();
            if (loginView != null) {
                loginView.showLoginForm();
            }
        }
    }

    public void completeLogin() {
        // Two-step: the first call opens the target and marks the login submitted; every later
        // call finishes the login through the view. bindAttendee must have set the target first.
        if (loginSubmitted) {
            AttendeeLoginView loginView = getView();
            if (loginView != null) {
                loginView.finishLogin();
            }
        } else {
            loginSubmitted = true;
            // Kept off the back stack so leaving the target does not return to the login screen.
            attendee.setAddToBackStack(false);
            ActionDispatcher.post(attendee);
        }
    }
}
