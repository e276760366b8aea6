/*
 * Collects the R.color ids that the schedule's views read by name, as static int constants. Each
 * field only repeats the value R.color holds under the same name, taken when this class
 * initializes. Renaming a color resource therefore needs the matching field changed here too.
 */
package app.schedule;

/** Ids of the colors the code reads by name. */
public final class ResColor {
    /**
     * Fields are kept in character-code order, with uppercase before lowercase, which is why
     * weekHeaderHeight precedes weekdayText. New entries should follow that order.
     */
    public static final int accent = R.color.accent;
    public static final int carouselEdgeEffect = R.color.carouselEdgeEffect;
    /**
     * The day-prefixed fields from dayGradientEnd to dayTextSize form one contiguous block.
     * currentDay precedes it only by sort order.
     */
    public static final int currentDay = R.color.currentDay;
    public static final int dayGradientEnd = R.color.dayGradientEnd;
    public static final int dayGradientStart = R.color.dayGradientStart;
    public static final int dayIndicatorRadius = R.color.dayIndicatorRadius;
    public static final int dayIndicatorSize = R.color.dayIndicatorSize;
    public static final int dayOfMonthText = R.color.dayOfMonthText;
    public static final int dayPaddingBottom = R.color.dayPaddingBottom;
    public static final int dayPaddingEnd = R.color.dayPaddingEnd;
    public static final int dayPaddingStart = R.color.dayPaddingStart;
    public static final int dayTextSize = R.color.dayTextSize;
    public static final int disabled = R.color.disabled;
    public static final int drawerStatusBar = R.color.drawerStatusBar;
    public static final int eventIndicator = R.color.eventIndicator;
    public static final int filter_value_highlight = R.color.filter_value_highlight;
    /**
     * Like all fields here, this reads R.color, so its id comes from the color resources.
     */
    public static final int monthHeaderHeight = R.color.monthHeaderHeight;
    public static final int secondaryDay = R.color.secondaryDay;
    public static final int sectionHeaderText = R.color.sectionHeaderText;
    public static final int selected = R.color.selected;
    public static final int selectedDayGradientEnd = R.color.selectedDayGradientEnd;
    public static final int selectedDayGradientStart = R.color.selectedDayGradientStart;
    public static final int selectedDayText = R.color.selectedDayText;
    public static final int todayHighlight = R.color.todayHighlight;
    public static final int unselected = R.color.unselected;
    public static final int weekBackground = R.color.weekBackground;
    public static final int weekHeader = R.color.weekHeader;
    public static final int weekHeaderHeight = R.color.weekHeaderHeight;
    public static final int weekdayText = R.color.weekdayText;
    public static final int yearHeaderHeight = R.color.yearHeaderHeight;
}
