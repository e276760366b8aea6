/*
 * Each constant is the R.dimen id of the same name, so the value comes from the dimen resource
 * chosen for the current configuration. Read it with getDimension for a float or
 * getDimensionPixelSize for whole pixels.
 */
package com.selbero.azimov;

/** Ids of the dimensions the code reads by name. */
public final class Dimens {
    /**
     * The right-hand side must match a dimen in the resources exactly, so renaming a resource
     * means changing its field here too.
     */
    public static final int SECTION_DIVIDER_HEIGHT = R.dimen.SECTION_DIVIDER_HEIGHT;
    public static final int SECTION_TEXT_SIZE = R.dimen.SECTION_TEXT_SIZE;
    public static final int about_text_line_spacing = R.dimen.about_text_line_spacing;
    public static final int bottomBarHeight = R.dimen.bottomBarHeight;
    public static final int bottomBarTextSize = R.dimen.bottomBarTextSize;
    public static final int category_header_height = R.dimen.category_header_height;
    public static final int defaultSkipTextSize = R.dimen.defaultSkipTextSize;
    public static final int headerTextSize = R.dimen.headerTextSize;
    /**
     * lineSpacing and lineSpacingRes are two separate dimen resources, so changing one leaves the
     * other as it is.
     */
    public static final int lineSpacing = R.dimen.lineSpacing;
    public static final int lineSpacingRes = R.dimen.lineSpacingRes;
    public static final int notchTextSize = R.dimen.notchTextSize;
    public static final int padHorizontalRes = R.dimen.padHorizontalRes;
    public static final int padVerticalRes = R.dimen.padVerticalRes;
    public static final int tabIndicatorHeight = R.dimen.tabIndicatorHeight;
    public static final int tabPadding = R.dimen.tabPadding;
    public static final int tabTextSize = R.dimen.tabTextSize;
    public static final int tilePadding = R.dimen.tilePadding;
    public static final int title_padding = R.dimen.title_padding;
    public static final int title_text_size = R.dimen.title_text_size;
}
