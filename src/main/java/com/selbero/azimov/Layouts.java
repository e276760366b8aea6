package com.selbero.azimov;

/** Ids of the layouts the code reads by name. */
public final class Layouts {
    public static final int detailsFragment = R.layout.fragment_details;
    public static final int friendsSection = R.layout.detail_friends_section;
    public static final int friendAvatarItem = R.layout.detail_friend_avatar;
}
