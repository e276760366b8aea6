/*
 * Each constant is the R.layout id of the file it names. Several field names differ from their
 * layout files, so search by the R name when renaming a layout.
 */
package com.selbero.azimov;

/** Ids of the layouts the code reads by name. */
public final class Layouts {
    /**
     * detailsFragment, friendsSection and friendAvatarItem map to fragment_details,
     * detail_friends_section and detail_friend_avatar.
     */
    public static final int detailsFragment = R.layout.fragment_details;
    public static final int friendsSection = R.layout.detail_friends_section;
    public static final int friendAvatarItem = R.layout.detail_friend_avatar;
    public static final int beacon_settings_row = R.layout.beacon_settings_row;
    public static final int beacon_settings_header = R.layout.beacon_settings_header;
    public static final int direct_messages = R.layout.direct_messages;
    public static final int search_bar = R.layout.search_bar;
    public static final int search_tabs = R.layout.search_tabs;
    public static final int schedule_tabs = R.layout.schedule_tabs;
    public static final int mediaController = R.layout.media_controller;
    public static final int rowActionTile = R.layout.action_tile_row;
    public static final int linkRow = R.layout.action_link_row;
    public static final int appItem = R.layout.app_chooser_item;
}
