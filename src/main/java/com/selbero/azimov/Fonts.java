/*
 * Despite the class name, the constants are ids of three resource types. Most are R.integer ids
 * read with getInteger, category_all_text_style is an R.style id, and itemMarginRes,
 * primaryTextSizeRes and secondaryTextSizeRes are R.dimen ids. Passing an id to the getter of
 * another type throws Resources.NotFoundException, so check the R prefix before changing a call.
 */
package com.selbero.azimov;

/** Ids of the dimensions and integers and styles the code reads by name. */
public final class Fonts {
    /**
     * SECTION_ALL_CAPS and the other integer resources hold whatever number the resource declares;
     * nothing here limits the range.
     */
    public static final int SECTION_ALL_CAPS = R.integer.SECTION_ALL_CAPS;
    public static final int SECTION_GRAVITY = R.integer.SECTION_GRAVITY;
    public static final int SECTION_MAX_LINES = R.integer.SECTION_MAX_LINES;
    public static final int SECTION_TEXT_STYLE = R.integer.SECTION_TEXT_STYLE;
    public static final int TITLE_STYLE = R.integer.TITLE_STYLE;
    public static final int blurAlpha = R.integer.blurAlpha;
    public static final int blurRadius = R.integer.blurRadius;
    public static final int bottomBarTextStyle = R.integer.bottomBarTextStyle;
    /**
     * This is a style id, so apply it as a style or text appearance rather than reading it with
     * getInteger.
     */
    public static final int category_all_text_style = R.style.category_all_text_style;
    public static final int defaultAlignment = R.integer.defaultAlignment;
    public static final int defaultStyle = R.integer.defaultStyle;
    public static final int headerTextStyle = R.integer.headerTextStyle;
    public static final int headerTextTransform = R.integer.headerTextTransform;
    /**
     * This is a dimension id, read with getDimension or getDimensionPixelSize.
     */
    public static final int itemMarginRes = R.dimen.itemMarginRes;
    public static final int listFadingEdgeRes = R.integer.listFadingEdgeRes;
    public static final int multi_event_column_count = R.integer.multi_event_column_count;
    public static final int multi_event_day_window = R.integer.multi_event_day_window;
    public static final int multi_event_max_columns = R.integer.multi_event_max_columns;
    /**
     * This text size is a dimension id; getDimension gives it in pixels, already scaled for the
     * screen.
     */
    public static final int primaryTextSizeRes = R.dimen.primaryTextSizeRes;
    public static final int scheduleHourDayStart = R.integer.scheduleHourDayStart;
    public static final int secondaryTextSizeRes = R.dimen.secondaryTextSizeRes;
    public static final int tabAllCaps = R.integer.tabAllCaps;
    public static final int tabStyleEnabled = R.integer.tabStyleEnabled;
    public static final int tabTextStyle = R.integer.tabTextStyle;
    public static final int titleFont = R.integer.titleFont;
    public static final int title_all_caps = R.integer.title_all_caps;
    public static final int title_bold = R.integer.title_bold;
    public static final int title_font_style = R.integer.title_font_style;
    public static final int title_style = R.integer.title_style;
}
