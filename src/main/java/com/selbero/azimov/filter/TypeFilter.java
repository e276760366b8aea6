package com.selbero.azimov.filter;

import android.text.TextUtils;

import app.config.SettingsKt;

/**
 * The details display type set as filter in the settings (CONFIG_details_display_type_filter),
 * left out of the favourite lists when set.
 */
public class TypeFilter {

    private final String excludedType = SettingsKt.getDetailsDisplayTypeFilter();

    public boolean isEnabled() {
        return !TextUtils.isEmpty(excludedType);
    }

    public String getExcludedType() {
        return excludedType;
    }
}
