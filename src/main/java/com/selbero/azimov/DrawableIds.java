/*
 * Each constant holds the R.drawable id of the same name. Drawables declares iconEmail,
 * iconFacebook, iconLinkedin and iconTwitter too, over the same R fields, so both classes give
 * equal ints for those four, and a change to one of those resources shows through both.
 */
package com.selbero.azimov;

/** Ids of the drawables the code reads by name. */
public final class DrawableIds {
    public static final int aroundMeEmptyIcon = R.drawable.aroundMeEmptyIcon;
    public static final int background_theme = R.drawable.background_theme;
    /**
     * documentDownload and documentDownloaded are two separate drawables with their own ids.
     */
    public static final int documentDownload = R.drawable.documentDownload;
    public static final int documentDownloaded = R.drawable.documentDownloaded;
    public static final int emptyStateIcon = R.drawable.emptyStateIcon;
    public static final int favoriteBadge = R.drawable.favoriteBadge;
    /**
     * ic_favorite_disabled and iconFavorite are separate resources, so replacing one leaves the
     * other unchanged.
     */
    public static final int ic_favorite_disabled = R.drawable.ic_favorite_disabled;
    public static final int ic_share_email = R.drawable.ic_share_email;
    public static final int ic_share_linkedin = R.drawable.ic_share_linkedin;
    public static final int ic_share_sms = R.drawable.ic_share_sms;
    public static final int iconEmail = R.drawable.iconEmail;
    public static final int iconFacebook = R.drawable.iconFacebook;
    public static final int iconFavorite = R.drawable.iconFavorite;
    public static final int iconLinkedin = R.drawable.iconLinkedin;
    public static final int iconLocked = R.drawable.iconLocked;
    public static final int iconMusic = R.drawable.iconMusic;
    public static final int iconPhone = R.drawable.iconPhone;
    public static final int iconTwitter = R.drawable.iconTwitter;
    /**
     * iconLocked and iconUnlocked are two separate drawables, not states of one.
     */
    public static final int iconUnlocked = R.drawable.iconUnlocked;
    public static final int iconVideo = R.drawable.iconVideo;
    public static final int iconWeb = R.drawable.iconWeb;
    public static final int radioButton = R.drawable.radioButton;
    public static final int search_icon = R.drawable.search_icon;
    public static final int showMore = R.drawable.showMore;
    public static final int ticketsIcon = R.drawable.ticketsIcon;
}
