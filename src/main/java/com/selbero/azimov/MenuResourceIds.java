/*
 * Each constant is the R.menu id to inflate; postMessage and myProfile read post_message and
 * my_profile, whose names differ from the fields.
 */
package com.selbero.azimov;

/**
 * The app's menu resources.
 */
public final class MenuResourceIds {
    public static final int search_menu = R.menu.search_menu;
    public static final int game_action = R.menu.game_action;
    public static final int postMessage = R.menu.post_message;
    public static final int myProfile = R.menu.my_profile;
    public static final int roles_list = R.menu.roles_list;
}
