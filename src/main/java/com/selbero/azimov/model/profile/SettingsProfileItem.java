/*
 * Always-visible settings tile that routes to "/settings" with a fixed icon and background. It
 * passes through the login checks only when setLoginRequired(true) was called.
 */
package com.selbero.azimov.model.profile;

import android.content.Context;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.events.NavigationRequest;

public class SettingsProfileItem extends ProfileItem {

    public SettingsProfileItem(String title) {
        super(title);
    }

    @Override
    public int getIconId() {
        return ResourceIds.ic_profile_settings;
    }

    @Override
    public NavigationRequest getRoute() {
        return new NavigationRequest("/settings");
    }

    @Override
    public boolean isVisible(Context context) {
        return true;
    }

    @Override
    protected String getBackgroundIconName() {
        return "my_profile_settings_bg";
    }

}
