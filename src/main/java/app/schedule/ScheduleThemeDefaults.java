package app.schedule;

/** Ids of the colors and integers the code reads by name. */
public final class ScheduleThemeDefaults {
    public static final int sectionHeaderGradientAngle = R.integer.sectionHeaderGradientAngle;
    public static final int sectionHeaderGradientEnd = R.color.sectionHeaderGradientEnd;
    public static final int sectionHeaderGradientStart = R.color.sectionHeaderGradientStart;
    public static final int titleStyle = R.integer.titleStyle;
}
