package com.selbero.azimov.answers;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.dialogs.ConfirmDialogFragment;
import com.selbero.azimov.dialogs.ProgressDialogFragment;
import com.selbero.azimov.annotations.SourceRetainedMarker;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.FragmentTag;

import com.squareup.otto.Subscribe;

/**
 *
 * A class handling displayed alerts
 *
 */
public class DialogPresenter implements Lifecycle {

    /**
     * The host activity
     */
    private volatile FragmentActivity host;

    /**
     * Logout options
     */
    public enum LogoutOption {

        /**
         * The default option
         */
        NO_ACTION,

        /**
         * Logout
         */
        action

    }

    /**
     * Creates the presenter
     *
     * @param host The host
     */
    public DialogPresenter(FragmentActivity host) {
        // The host is kept because both onAttachDialog handlers read host.getSupportFragmentManager() each time an event
        // arrives.
        this.host = host;
    }

    /**
     * Creates the logout dialog
     *
     * @param isMultiEvent The multi event condition
     * @param message The message to display
     * @param deferNavigation Defers the navigation
     * @return The logout dialog
     */
    public static DialogFragment createLogoutDialog(final boolean isMultiEvent,
            final String message,
            final boolean deferNavigation) {
        final DialogFragment dialog = new ConfirmDialogFragment();

        Bundle bundle = new Bundle();

        // Flags are written only when true, so a false flag is an absent key and readers must
        // default missing keys to false.
        if (isMultiEvent) {
            bundle.putBoolean("is_multi_event", true);
        }
        if (message != null) {
            bundle.putString("message_text", message);
        }
        if (deferNavigation) {
            bundle.putBoolean("defer_navigation", true);
        }

        // A call with (false, null, false) leaves the bundle empty, and the dialog is then given
        // no bundle at all.
        if (!bundle.isEmpty()) {
            dialog.setArguments(bundle);
        }

        // The dialog is not shown here. It is posted on the main-thread bus tagged "logout", and
        // onAttachDialog(FragmentTag) picks it up while this presenter is subscribed.
        MainThreadBus.post(new FragmentTag(dialog, "logout"));

        return dialog;
    }

    /**
     * Creates the progress dialog with message text
     *
     * @param text The text to display
     * @param id The id of the request
     * @return The progress dialog fragment
     */
    public static ProgressDialogFragment createMessageDialog(final String text, final int id) {
        final ProgressDialogFragment dialog = new ProgressDialogFragment();

        Bundle arguments = new Bundle();
        arguments.putString("message", text);

        // The request id is stored under the fully qualified name of SourceRetainedMarker, so
        // readers must look it up with that same key.
        arguments.putInt(SourceRetainedMarker.class.getName(), id);
        dialog.setArguments(arguments);

        return dialog;
    }

    private void registerEventBus() {
        MainThreadBus.register(this);
    }

    private void unregisterEventBus() {
        MainThreadBus.unregister(this);
    }

    /**
     * Shows the loading dialog
     *
     * @return The progress dialog
     */
    public static DialogFragment showLoading() {
        // Empty text and id 0 give a loading dialog with no message.
        return showLoadingDialog("", 0);
    }

    /**
     * Shows the loading dialog
     *
     * @param text The text to display
     * @param id The id of the request
     * @return The loading dialog
     */
    public static ProgressDialogFragment showLoadingDialog(final String text, final int id) {
        final ProgressDialogFragment dialog = createMessageDialog(text, id);
        // The dialog is posted with the tag "loading" and also returned, so the caller keeps a
        // handle on it.
        MainThreadBus.post(new FragmentTag(dialog, "loading"));
        return dialog;
    }

    /**
     * Shows the logout confirmation dialog
     *
     * @param isMultiEvent The multi event condition
     * @return The logout confirmation dialog
     */
    public static DialogFragment showLogoutDialog(final boolean isMultiEvent) {
        // Has no message and no deferred navigation.
        return createLogoutDialog(isMultiEvent, null, false);
    }

    @Override
    public void onPause() {
        // The bus change is deferred to the UI thread through UiUtils.runOnUiThread.
        UiUtils.runOnUiThread(() -> unregisterEventBus());
    }

    @Override
    public void onResume() {
        UiUtils.runOnUiThread(() -> registerEventBus());
    }

    /**
     * Subscribes to fragment with tag
     *
     * @param tag The tag
     */
    @Subscribe
    public void onAttachDialog(FragmentTag tag) {
        // The fragment takes the tag carried by the event, not a fixed one.
        tag.fragmentManager.show(host.getSupportFragmentManager(), tag.tag);
    }


    /**
     * Attaches the confirmation dialog to host
     *
     * @param dialog The confirmation dialog
     */
    @Subscribe
    public void onAttachDialog(ConfirmDialogFragment dialog) {
        // Uses the same fixed "logout" tag that createLogoutDialog posts with.
        dialog.show(host.getSupportFragmentManager(), "logout");
    }
}
