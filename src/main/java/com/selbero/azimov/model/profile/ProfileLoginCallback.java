/*
 * Receives the result of a login started by a profile tile. Any success, whatever loggedIn says,
 * schedules RetryRunnable on the main thread to finish the tap, while onNone and onCancel do
 * nothing.
 */
package com.selbero.azimov.model.profile;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.services.AttendeeApi;

class ProfileLoginCallback implements AttendeeApi.ResultCallback {

    final ProfileItem profileItem;
    final FragmentActivity activity;

    ProfileLoginCallback(ProfileItem profileItem, FragmentActivity activity) {
        this.profileItem = profileItem;
        this.activity = activity;
    }

    @Override
    public void onSuccess(boolean loggedIn) {
        UiUtils.runOnMainThread(new RetryRunnable(this));
    }

    @Override
    public void onNone() {

    }

    @Override
    public void onCancel() {

    }
}
