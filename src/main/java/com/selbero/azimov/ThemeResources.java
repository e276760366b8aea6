/*
 * Each constant is the R.style id of the same name; DARK, DEFAULT and LIGHT each come as a PHONE
 * and a TABLET style.
 */
package com.selbero.azimov;

/** Ids of the styles the code reads by name. */
public final class ThemeResources {
    public static final int DARK_PHONE = R.style.DARK_PHONE;
    public static final int DARK_TABLET = R.style.DARK_TABLET;
    public static final int DEFAULT_PHONE = R.style.DEFAULT_PHONE;
    public static final int DEFAULT_TABLET = R.style.DEFAULT_TABLET;
    public static final int LIGHT_PHONE = R.style.LIGHT_PHONE;
    public static final int LIGHT_TABLET = R.style.LIGHT_TABLET;
}
