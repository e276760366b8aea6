/*
 * Each constant holds the same int as the R field it names; all are R.color ids except
 * profileColorAttr.
 */
package com.selbero.azimov;

/** Ids of the colors and theme attributes the code reads by name. */
public final class ColorIds {
    public static final int actionIcon = R.color.actionIcon;
    public static final int descriptionText = R.color.descriptionText;
    /**
     * This is an attribute id, not a color resource, so it must be resolved against a theme to get
     * a color rather than passed to a color getter.
     */
    public static final int profileColorAttr = R.attr.profileColorAttr;
    public static final int profileColorResId = R.color.profileColorResId;
    public static final int tab_text_color = R.color.tab_text_color;
    public static final int text_primary = R.color.text_primary;
    public static final int text_secondary = R.color.text_secondary;
    public static final int title_color = R.color.title_color;
}
