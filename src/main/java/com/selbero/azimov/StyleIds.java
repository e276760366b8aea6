package com.selbero.azimov;

/** Ids of the styles the code reads by name. */
public final class StyleIds {
    public static final int termsTextAppearance = R.style.termsTextAppearance;
}
