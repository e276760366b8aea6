/*
 * Each constant is the R.drawable id of the same name. iconEmail, iconFacebook, iconLinkedin and
 * iconTwitter hold the same ints as the fields of those names in DrawableIds, since both classes
 * read the same R fields.
 */
package com.selbero.azimov;

/** Ids of the drawables the code reads by name. */
public final class Drawables {
    public static final int banner = R.drawable.banner;
    public static final int iconAbout = R.drawable.iconAbout;
    public static final int iconAurasma = R.drawable.iconAurasma;
    public static final int iconEmail = R.drawable.iconEmail;
    public static final int iconFacebook = R.drawable.iconFacebook;
    public static final int iconFeedback = R.drawable.iconFeedback;
    public static final int iconInstagram = R.drawable.iconInstagram;
    public static final int iconLink = R.drawable.iconLink;
    public static final int iconLinkedin = R.drawable.iconLinkedin;
    public static final int iconRate = R.drawable.iconRate;
    public static final int iconRss = R.drawable.iconRss;
    public static final int iconSettings = R.drawable.iconSettings;
    public static final int iconShare = R.drawable.iconShare;
    public static final int iconTwitter = R.drawable.iconTwitter;
    public static final int iconYoutube = R.drawable.iconYoutube;
    /**
     * tilePlaceholder is a drawable id like the rest, and nothing here loads or shows it.
     */
    public static final int tilePlaceholder = R.drawable.tilePlaceholder;
}
