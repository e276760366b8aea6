/*
 * Profile tile that opens a barcode viewer for the signed-in attendee. A tap first calls
 * ensureLoggedIn; with an attendee present and a stored QR code, it builds a dialog fragment from
 * the route to url and posts it on MainThreadBus tagged "barcode_viewer". Its own click listener
 * skips the base class's registration check.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.FragmentTag;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.ResourceIds;

import app.component.shortcut.ProductManager;

public class BarcodeProfileItem extends ProfileItem {

    private String url;

    public BarcodeProfileItem(String title, String url) {
        super(title);
        this.url = url;
    }

    private void showBarcode(FragmentActivity activity, View view) {
        // ensureLoggedIn returns true when it had to start a login, so nothing is shown now; after
        // a successful login, RetryRunnable posts this item's route through ActionDispatcher
        // rather than posting the dialog.
        if (!ensureLoggedIn(activity)) {
            // The user is logged in
            if (!TextUtils.isEmpty(SyncPrefs.getQrCode())) {
                final DialogFragment fragment = ProductManager.getInstance().createFragment(getRoute());
                MainThreadBus.post(new FragmentTag(fragment, "barcode_viewer"));
            }
        }
    }

    @Override
    public boolean isVisible(Context context) {
        // Hidden only for an attendee with no QR code; with no attendee the tile shows, so a tap
        // can start the login.
        return !AttendeeApi.getInstance().hasAttendee() || !TextUtils.isEmpty(SyncPrefs.getQrCode());
    }

    @Override
    public int getIconId() {
        return ResourceIds.ic_profile_barcode;
    }

    @Override
    public View.OnClickListener getClickListener(FragmentActivity activity) {
        return (v) -> {
            showBarcode(activity, v);
        };
    }

    @Override
    public NavigationRequest getRoute() {
        return new NavigationRequest(Uri.parse(url));
    }
}
