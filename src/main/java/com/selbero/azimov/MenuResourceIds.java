package com.selbero.azimov;

/**
 * The app's menu resources.
 */
public final class MenuResourceIds {
    public static final int search_menu = R.menu.search_menu;
}
