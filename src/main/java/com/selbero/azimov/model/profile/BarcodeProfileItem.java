package com.selbero.azimov.model.profile;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.c_2;
import androidx.fragment.app.d_2;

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

    /**
     * When logged out, this only starts the login. The retry after login calls navigate(), not
     * this method. With an empty QR code, the click does nothing.
     */
    private void showBarcode(d_2 activity, View view) {
        if (!ensureLoggedIn(activity)) {
            // The user is logged in
            if (!TextUtils.isEmpty(SyncPrefs.getQrCode())) {
                final c_2 fragment = ProductManager.getInstance().createFragment(getRoute());
                MainThreadBus.post(new FragmentTag(fragment, "barcode_viewer"));
            }
        }
    }

    /**
     * Shown to logged-out users so a tap can start the login. Hidden for logged-in users who have
     * no QR code.
     */
    @Override
    public boolean isVisible(Context context) {
        return !AttendeeApi.getInstance().hasAttendee() || !TextUtils.isEmpty(SyncPrefs.getQrCode());
    }

    @Override
    public int getIconId() {
        return ResourceIds.ic_profile_barcode;
    }

    /**
     * Replaces the base listener, so the loginRequired setting has no effect here.
     */
    @Override
    public View.OnClickListener getClickListener(d_2 activity) {
        return (v) -> {
            showBarcode(activity, v);
        };
    }

    @Override
    public NavigationRequest getRoute() {
        return new NavigationRequest(Uri.parse(url));
    }
}
