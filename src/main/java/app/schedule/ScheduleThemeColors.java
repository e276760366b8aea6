package app.schedule;

/** Ids of the theme attributes the code reads by name. */
public final class ScheduleThemeColors {
    public static final int dayHighlightState = R.attr.dayHighlightState;
}
