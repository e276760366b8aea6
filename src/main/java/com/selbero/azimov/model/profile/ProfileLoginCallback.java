package com.selbero.azimov.model.profile;

import androidx.fragment.app.d_2;

import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.services.AttendeeApi;

/**
 * Resumes a profile item after login. The loggedIn flag is ignored, and cancel or no result leaves
 * the item idle.
 */
class ProfileLoginCallback implements AttendeeApi.ResultCallback {

    final ProfileItem profileItem;
    final d_2 activity;

    ProfileLoginCallback(ProfileItem profileItem, d_2 activity) {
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
