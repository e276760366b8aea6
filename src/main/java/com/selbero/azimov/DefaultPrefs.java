/*
 * Every constant is an R.bool id read through Resources.getBoolean, not a key into
 * SharedPreferences.
 */
package com.selbero.azimov;

/** Ids of the flags the code reads by name. */
public final class DefaultPrefs {
    public static final int STATUS_BAR_THEMED = R.bool.STATUS_BAR_THEMED;
    public static final int TABLET_LAYOUT = R.bool.TABLET_LAYOUT;
    /**
     * Like the rest, reset_prefs_on_logout only names a boolean resource, and its value comes from
     * the resource files.
     */
    public static final int reset_prefs_on_logout = R.bool.reset_prefs_on_logout;
    public static final int resourceFlag = R.bool.resourceFlag;
    public static final int showAnalyticsOptin = R.bool.showAnalyticsOptin;
    public static final int showAnalyticsTrackUserId = R.bool.showAnalyticsTrackUserId;
    public static final int tint_status_bar = R.bool.tint_status_bar;
}
