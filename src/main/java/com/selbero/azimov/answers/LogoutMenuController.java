/*
 * Detail controller that puts two action bar items over the user data form. Sign out shows a
 * yes/no alert whose positive answer leaves the screen by finishing the activity or popping the
 * back stack. Reset data gathers the values of the sections that implement FormValuesSource plus
 * the header, stores section values with SyncPrefs and sends everything to AttendeeApi behind a
 * non-cancelable loading dialog, leaving the screen on success. With nothing gathered it leaves at
 * once without a network call.
 */
package com.selbero.azimov.answers;

import com.selbero.azimov.agenda.MessageBuilder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.fragments.DetailsViewFragment;
import com.selbero.azimov.rows.DataPresenter;
import com.selbero.azimov.rows.RowFactory;
import com.selbero.azimov.section.FormValuesSource;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;

import app.detail.DetailFeatureApi;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * A class handling the user data fields and the sign out dialog
 *
 */
public class LogoutMenuController extends BaseDetailsController {

    /**
     * Inits the controller with properties and host
     *
     * @param host The tab host governing the logout view
     * @param properties The feature api
     */
    public LogoutMenuController(TabHost host, DetailFeatureApi properties) {
        super(host, properties);
    }

    /**
     * Returns true so the click counts as handled; the negative button has no listener and only
     * closes the alert.
     */
    private boolean showLogoutConfirm(MenuItem item) {

        new AlertDialog.Builder(getActivity()).setTitle(StringIds2.logout)
                .setMessage(StringIds2.logout_message)
                .setPositiveButton(android.R.string.yes,
                        (dialog, which) -> onLogoutConfirmed(dialog, which))
                .setNegativeButton(android.R.string.no, null)
                .create()
                .show();

        return true;
    }

    private boolean onResetData(MenuItem item) {
        // The keyboard is hidden before the settings are gathered and submitted.
        UiUtils.hideSoftInput(host.getHostActivity(), host.getToken());

        // The static flag is raised before submitting, whatever the result of the update turns out
        // to be.
        DetailsViewFragment.needsRefresh = true;

        submitSettings();

        return true;
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        onBack();
    }

    private void submitSettings() {
        final Map<String, String> formValues = new HashMap<>();
        // Only sections that implement FormValuesSource contribute; when two sections share a key,
        // the later section's value wins in formValues.
        for (CursorItem section : sections) {
            if (section instanceof FormValuesSource) {
                final Map<? extends String, ? extends String> sectionValues =
                        ((FormValuesSource) section).getFormValues();

                formValues.putAll(sectionValues);

                for (String key : sectionValues.keySet()) {
                    // Each section value is also stored locally at once, before the server call
                    // and whatever its result.
                    SyncPrefs.setUserDataField(key, sectionValues.get(key));
                }
            }
        }

        if (headerSection instanceof FormValuesSource) {
            // Header values are merged last, so they override section values with the same key,
            // but they are not written to SyncPrefs.
            formValues.putAll(((FormValuesSource) headerSection).getFormValues());
        }

        // With nothing to send, the screen is left without calling the server.
        if (formValues.isEmpty()) {
            exitOrPopBack();
        } else {
            sendSettings(formValues);
        }
    }

    /**
     * Sends the attendee settings
     *
     * @param data The attendee data
     */
    protected void sendSettings(final Map<String, String> data) {
        final DialogFragment dialog = DialogPresenter.showLoading();

        // Non-cancelable so the user cannot close it during the update; only the callback
        // dismisses it.
        dialog.setCancelable(false);

        AttendeeApi.getInstance().updateProfile(
                data,
                null,
                new BooleanCallback() {

                    @Override
                    public void onResult(final Boolean success) {
                        // The dismiss is posted to the UI thread, while the success check below
                        // runs directly in the callback.
                        UiUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });

                        // Success leaves the screen; failure shows the update_failed message and
                        // keeps the user on the form.
                        if (success) {
                            exitOrPopBack();
                        } else {
                            MessageBuilder.getInstance()
                                    .setMessage(StringIds2.update_failed)
                                    .show();
                        }
                    }
                });
    }

    @Override
    public void prepareMenu(Menu menu) {
        // Cleared first so repeated prepareMenu calls do not add the two items twice.
        menu.clear();
        addLogoutItem(menu);
        addResetItem(menu);
    }

    @Override
    protected RowFactory createFactory() {
        return new DataPresenter(item, host, factory);
    }

    protected void addLogoutItem(Menu menu) {
        menu.add(StringIds2.logout)
                .setOnMenuItemClickListener(item -> showLogoutConfirm(item))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }

    protected void addResetItem(Menu menu) {
        menu.add(StringIds2.reset_data)
                .setOnMenuItemClickListener(item -> onResetData(item))
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS |
                        MenuItem.SHOW_AS_ACTION_WITH_TEXT);
    }


    protected void onBack() {
        exitOrPopBack();
    }

    protected void exitOrPopBack() {
        final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        // With no back stack entries the activity finishes; otherwise one entry is popped, so a
        // count of 2 becomes 1.
        if (fragmentManager.getBackStackEntryCount() == 0) {
            getActivity().finish();
        } else {
            fragmentManager.popBackStack();
        }
    }

}
