/*
 * Each constant is the R.id of the same name, used to find views in inflated layouts; findViewById
 * returns null when the searched tree has no view with that id.
 */
package com.selbero.azimov;

/** Ids of the views the code reads by name. */
public final class Ids {
    public static final int appIcon = R.id.appIcon;
    public static final int appName = R.id.appName;
    public static final int badgeCounter = R.id.badgeCounter;
    public static final int bannerImage = R.id.bannerImage;
    public static final int checkbox = R.id.checkbox;
    public static final int conversation_title = R.id.conversation_title;
    /**
     * This view id is a different resource from Colors.divider, which is an R.color id of the same
     * name, so the two ints are not interchangeable.
     */
    public static final int divider = R.id.divider;
    public static final int drawer = R.id.drawer;
    public static final int filter_tabs = R.id.filter_tabs;
    public static final int header = R.id.header;
    public static final int linkContent = R.id.linkContent;
    public static final int linkIcon = R.id.linkIcon;
    public static final int pager = R.id.pager;
    public static final int search_bar_container = R.id.search_bar_container;
    public static final int search_clear = R.id.search_clear;
    public static final int search_results_container = R.id.search_results_container;
    public static final int search_text = R.id.search_text;
    public static final int tabs = R.id.tabs;
    public static final int tileContainer = R.id.tileContainer;
    public static final int tileImage = R.id.tileImage;
    public static final int tileTitle = R.id.tileTitle;
    /**
     * With R.id.title, a lookup finds the first matching view in the tree it searches.
     */
    public static final int title = R.id.title;
    public static final int value = R.id.value;
}
