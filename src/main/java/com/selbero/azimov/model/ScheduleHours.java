package com.selbero.azimov.model;

import com.selbero.azimov.agenda.DateUtil;

/**
 * The hours of day (0..23) the schedule's hour filter shows, kept in the user preferences.
 */
public final class ScheduleHours {

    private static final String START_HOUR = "pref_schedule_start_hour";
    private static final String END_HOUR = "pref_schedule_end_hour";

    private ScheduleHours() {
    }

    /**
     * The configured hour a schedule day starts at.
     */
    public static int getDefaultStartHour() {
        return DateUtil.getWeekStart();
    }

    public static int getStartHour() {
        return UserPreferences.getDefault().getInt(START_HOUR, getDefaultStartHour());
    }

    /**
     * Without a stored value, the hour before the day start, so the whole day is shown.
     */
    public static int getEndHour() {
        return UserPreferences.getDefault().getInt(END_HOUR, (getDefaultStartHour() + 23) % 24);
    }

    public static void setStartHour(int hour) {
        UserPreferences.getDefault().putInt(START_HOUR, hour % 24);
    }

    public static void setEndHour(int hour) {
        UserPreferences.getDefault().putInt(END_HOUR, hour % 24);
    }
}
