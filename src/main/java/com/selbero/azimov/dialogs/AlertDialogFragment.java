/*
 * Builds a one-button message dialog from its fragment arguments. The nested Builder only fills a
 * Bundle, which the caller sets as the arguments, so the dialog's content comes back when the
 * fragment is recreated.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A message dialog (optional title, one button) whose content comes from its Builder's arguments.
 */
public class AlertDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws if no arguments were set.
        Bundle args = requireArguments();
        // Without a "button" key, the button label is the platform's OK.
        int button = args.getInt("button", android.R.string.ok);
        // The null button listener means a tap only dismisses the dialog.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(button, null)
                .create();
    }

    public static class Builder {

        private final Bundle args = new Bundle();

        public Builder setTitle(String title) {
            args.putString("title", title);
            return this;
        }

        public Builder setMessage(String message) {
            args.putString("message", message);
            return this;
        }

        public Builder setButtonText(int textRes) {
            args.putInt("button", textRes);
            return this;
        }

        public Bundle build() {
            // Returns the Builder's own Bundle, not a copy, so later setter calls still change it.
            return args;
        }
    }
}
