package com.selbero.azimov.model;

import android.content.Context;

/**
 * The tab index the schedule filter keeps (-1 = none), in the schedule filter's preferences.
 */
public final class ScheduleFilterPrefs {

    private static final String PREFS = "schedule_filter", FILTER_INDEX = "filter_index";

    private ScheduleFilterPrefs() {
    }

    public static int getFilterIndex(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(FILTER_INDEX, -1);
    }

    public static void setFilterIndex(Context context, int index) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(FILTER_INDEX, index).apply();
    }
}
