package com.selbero.azimov;

/** Ids of the styles the code reads by name. */
public final class Styles {
    public static final int TAB_BUTTON_TEXT = R.style.TAB_BUTTON_TEXT;
    public static final int interstitial = R.style.interstitial;
}
