package com.selbero.azimov.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.UserPreferences;

/**
 * Asks the user to rate the app in the store. Rating opens the store page and is remembered
 * ("market_opened"), so UiUtils.createMarketPrompt asks no more.
 */
public class MarketPromptFragment extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.market_prompt_title)
                .setMessage(R.string.market_prompt_message)
                .setPositiveButton(R.string.market_prompt_rate, (dialog, which) -> {
                    UserPreferences.getDefault().putBoolean("market_opened", true);
                    UiUtils.openInMarket(requireContext(), requireContext().getPackageName());
                })
                .setNegativeButton(R.string.market_prompt_later, null)
                .create();
    }
}
