/*
 * Shows the INFO text from InfoConfig, rendered as HTML, in a dialog with an OK button.
 */
package com.selbero.azimov.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.config.InfoConfig;

/**
 * The app's info text (INFO settings) in a dialog.
 */
public class InfoDialogFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A null text becomes an empty string before Html.fromHtml, giving an empty message.
        String text = InfoConfig.getInfoText();
        return new AlertDialog.Builder(requireActivity())
                .setMessage(Html.fromHtml(text != null ? text : ""))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
