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

    private ProgressDialog progressDialog;

    /**
     * Attempt to retrieve the message text for the dialog.
     */
    private CharSequence getMessageText() {
        Bundle bundle = L0();
        // The "message" argument overrides the default progress message only when it is non-empty.
        String message = g1(StringIds2.progress_message);
        if (bundle != null) {
            String updateMessage = bundle.getString("message");
            if (!TextUtils.isEmpty(updateMessage)) {
                message = updateMessage;
            }
        }
        return message;
    }

    @Override
    public void H1(Bundle savedInstanceState) {
        super.H1(savedInstanceState);
        V2(true);
    }

    @Override
    public void g3() {
        // Returns without further work when p1() is false.
        if (!p1()) {
            return;
        }
        super.h3();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(a());
        // Style stays 0 (ProgressDialog.STYLE_SPINNER) unless the arguments hold an int under the
        // SourceRetainedMarker class name. That value goes to setProgressStyle unchecked.
        int style = 0;
        if (L0() != null && L0().containsKey(SourceRetainedMarker.class.getName())) {
            style = L0().getInt(SourceRetainedMarker.class.getName());
        }
        progressDialog.setProgressStyle(style);
        progressDialog.setMessage(getMessageText());
        return progressDialog;
    }
}
