/*
 * Hosts the attendee login screen and hands its flow to an AttendeeLoginPresenter. It attaches
 * itself as the presenter's view on create, then gives the presenter the navigation request once
 * the activity exists, and the presenter either logs in directly or asks for the form.
 * showLoginForm completes the login when an attendee is already present, otherwise it fills the
 * empty view with a login prompt. A LoginEvent from the event bus repeats that check, and
 * finishLogin pops this screen off the back stack.
 */
package app.attendee.login;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.config.SemanticStrings;
import app.callback.CallbackBase;
import com.squareup.otto.Subscribe;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Displays the attendee login screen
 */
public class AttendeeLoginFragment
        extends MVPAzimovFragmentImpl<AttendeeLoginPresenter>
        implements AttendeeLoginView {

    /**
     * The empty view
     */
    private EmptyView emptyView;

    /**
     * Show that we're not logged in
     */
    private void showEmptyState() {
        String title = SemanticStrings.loginInfoInstructions();

        String info = SemanticStrings.loginSubtitleInfoInstructions();

        EmptyView.Builder builder = EmptyView.Builder.forView(emptyView);

        // When the login action ends with nothing or is cancelled, the view is put back into state
        // 2, the same state showEmptyState leaves it in; the success callback does nothing.
        builder.setFragmentAction(
                getHostActivity(), getString(R.string.login_action_label),
                new AttendeeApi.ResultCallback() {
                    @Override
                    public void onNone() {
                        emptyView.setState(2);
                    }

                    @Override
                    public void onCancel() {
                        emptyView.setState(2);
                    }

                    @Override
                    public void onSuccess(boolean result) {
                    }

                });

        // The icon is optional: when the named drawable isn't found, no icon is set.
        Drawable icon = ThemeUtils.DrawableBuilder.named("login_info_image").build();

        if (icon != null) {
            builder.setIcon(icon);
        }

        builder.setTitle(title);

        builder.setMessage(info);

        builder.build();

        emptyView.setState(2);
        emptyView.setVisibility(View.VISIBLE);
    }

    /**
     * @return true if the attendee is now logged in
     */
    private boolean isLoggedIn() {
        // Login state comes from the shared AttendeeApi instance, so a login made elsewhere counts
        // here too.
        return AttendeeApi.getInstance().hasAttendee();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Bound here rather than in onCreate because the presenter may call showLoginForm at once,
        // and that needs emptyView, which onViewCreated has set by this point in the lifecycle.
        presenter().bindAttendee(getRequest());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is attached before bindAttendee runs, since the presenter checks getView before
        // calling back.
        presenter().attachView(getLoginView());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.attendee_login_layout, container, false);
    }

    @Override
    public void showLoginForm() {
        // An attendee already present skips the prompt; the presenter's first completeLogin posts
        // the stored request and a later one finishes this screen.
        if (isLoggedIn()) {
            presenter.completeLogin();
        } else {
            showEmptyState();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyView = view.findViewById(R.id.empty_view);
    }

    @Override
    public CharSequence getTitle() {
        CharSequence title = super.getTitle();

        // An empty or missing title falls back to the app's default title string.
        return TextUtils.isEmpty(title) ? Controller.getInstance().getString(R.string.defaultTitle) : title;
    }

    @Override
    public void finishLogin() {
        getParentFragmentManager().popBackStack();
    }

    @Override
    protected CallbackBase createCallback() {
        // The fragment serves as its own callback, since AttendeeLoginView extends CallbackBase.
        return getLoginView();
    }

    @Override
    protected AttendeeLoginPresenter createPresenter() {
        return new AttendeeLoginPresenter();
    }

    /**
     * Called when the attendee has changed
     *
     * @param event The event
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        // Re-running the check lets a login completed anywhere move this screen on.
        showLoginForm();
    }

    /**
     * @return The login view
     */
    protected AttendeeLoginView getLoginView() {
        // Protected, so a subclass may return a different view; both onCreate and createCallback
        // go through it.
        return this;
    }
}
