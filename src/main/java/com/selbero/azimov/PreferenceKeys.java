package com.selbero.azimov;

/** Ids of the flags the code reads by name. */
public final class PreferenceKeys {
    public static final int LOGIN_REQUIRED = R.bool.LOGIN_REQUIRED;
    public static final int loggingEnabledRes = R.bool.loggingEnabledRes;
    public static final int multi_event_compact = R.bool.multi_event_compact;
    public static final int multi_event_two_pane = R.bool.multi_event_two_pane;
    public static final int show_user_id = R.bool.show_user_id;
}
