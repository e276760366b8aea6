/*
 * Builds a ProgressDialog whose message is the non-empty "message" argument or else a default
 * string, and whose style is an int argument keyed by SourceRetainedMarker's class name. The
 * fragment instance is retained across configuration changes, and dismiss only acts while the
 * fragment is added, using the variant that tolerates state loss.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.annotations.SourceRetainedMarker;

/**
 * Progress dialog fragment helper. The message and the progress style can be passed in the arguments.
 */
public class ProgressDialogFragment extends DialogFragment {

    /**
     * Holds the dialog built by the latest onCreateDialog call; each call replaces it.
     */
    private ProgressDialog progressDialog;

    /**
     * Attempt to retrieve the message text for the dialog.
     */
    private CharSequence getMessageText() {
        Bundle bundle = getArguments();
        String message = getString(StringIds2.progress_message);
        if (bundle != null) {
            String updateMessage = bundle.getString("message");
            if (!TextUtils.isEmpty(updateMessage)) {
                message = updateMessage;
            }
        }
        return message;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and its arguments, across activity re-creation instead of
        // building a new one.
        setRetainInstance(true);
    }

    @Override
    public void dismiss() {
        // Returns without further work when isAdded() is false.
        if (!isAdded()) {
            return;
        }
        // The state-loss variant lets dismissal run after the activity saved its state, where a
        // plain dismiss would throw.
        super.dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        // 0 is ProgressDialog.STYLE_SPINNER, used when no style argument is present.
        int style = 0;
        if (getArguments() != null && getArguments().containsKey(SourceRetainedMarker.class.getName())) {
            style = getArguments().getInt(SourceRetainedMarker.class.getName());
        }
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessageText());
        return progressDialog;
    }
}
