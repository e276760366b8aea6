/*
 * Shows the database download as a horizontal progress dialog whose retry button stays disabled
 * until a failure is reported. Pressing retry posts an EmptyMarkerL on MainThreadBus. The download
 * side drives the dialog through the ItemListener callbacks: percent through onPositionChanged,
 * failure text through onTitleChanged.
 */
package com.selbero.azimov.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.contracts.ItemListener;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.EmptyMarkerL;

/**
 * The schedule database download: its progress, and its error with a retry (EmptyMarkerL on the bus).
 */
public class DownloadDialog extends DialogFragment implements ItemListener {

    private ProgressDialog progressDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage(getString(StringIds2.progress_message));
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(StringIds.retry), (d, which) -> MainThreadBus.post(new EmptyMarkerL()));
        // The button exists only once the dialog is shown, so it is disabled in the show listener
        // rather than right after setButton.
        progressDialog.setOnShowListener(d -> progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false));
        return progressDialog;
    }

    /** The download failed: its status, and the retry. */
    @Override
    public void onTitleChanged(String status) {
        // Ignored until the dialog is showing, since the button would not exist yet.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.setMessage(status);
            progressDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
        }
    }

    @Override
    public void onPositionChanged(int percent) {
        if (progressDialog != null) {
            // The default maximum of 100 means percent is expected in the range 0 to 100.
            progressDialog.setProgress(percent);
        }
    }
}
