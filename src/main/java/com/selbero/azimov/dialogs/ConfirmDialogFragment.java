/*
 * Shows a confirm/decline alert whose message is a default string resource unless the arguments
 * carry a non-empty "message_text". Confirming always forces a logout through the attendee api
 * first. Then, if "is_multi_event" is set, it posts a navigation request to "/event_guide" and
 * finishes the hosting activity; otherwise it reports true to the callback. Declining or
 * cancelling reports false. The callback is a plain field set through setCallback, and every
 * report is skipped while it is null.
 */
package com.selbero.azimov.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Basic confirmation dialog. Can take basic string replacement text for the confirm message.
 * Applies the confirmation to the attendee api.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /**
     * Receiver of the outcome; when null, confirm still logs out but no result is delivered.
     */
    private BooleanCallback callback;

    /**
     * The bundle is the arguments captured in onCreateDialog; when it is null both flags read as
     * false, so the logout is not deferred and the callback branch runs.
     */
    private void onConfirm(Bundle bundle, DialogInterface dialogInterface, int i) {
        boolean deferNavigation = false;
        if (bundle != null && bundle.getBoolean("defer_navigation", false)) {
            deferNavigation = true;
        }
        // Runs before either branch, so the forced logout happens whether or not a callback or
        // activity is present.
        AttendeeApi.getInstance().logoutForced(deferNavigation);

        if (bundle != null && bundle.getBoolean("is_multi_event", false)) {
            // In this branch the callback is never called, so a caller waiting on the result hears
            // nothing after a multi-event confirm.
            ActionDispatcher.post(new NavigationRequest("/event_guide"));
            Activity activity = getActivity();
            if (activity != null) {
                activity.finish();
            }
        } else {
            if (callback != null) {
                callback.onResult(true);
            }
        }
    }

    private void onDeclined(DialogInterface dialogInterface, int i) {
        if (callback != null) {
            callback.onResult(false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Starts from the default text; a null or empty "message_text" keeps it.
        String message = requireContext().getString(StringIds2.confirm_message);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String updateMessage = bundle.getString("message_text");
            if (updateMessage != null && !updateMessage.isEmpty()) {
                message = updateMessage;
            }
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(StringIds2.confirm_title)
                .setMessage(message)
                .setPositiveButton(StringIds2.action_confirm, (final DialogInterface dialog, int which) ->
                        onConfirm(bundle, dialog, which))
                .setNegativeButton(StringIds2.action_decline, (final DialogInterface dialog, int which) ->
                        onDeclined(dialog, which))
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Back press or touching outside cancels rather than declines, so false is reported here
        // too, matching the decline button.
        super.onCancel(dialogInterface);

        if (callback != null) {
            callback.onResult(false);
        }
    }

    public void setCallback(BooleanCallback callback) {
        this.callback = callback;
    }
}
