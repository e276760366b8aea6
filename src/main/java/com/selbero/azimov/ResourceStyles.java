package com.selbero.azimov;

/** Ids of the styles the code reads by name. */
public final class ResourceStyles {
    public static final int radioButtonTheme = R.style.radioButtonTheme;
}
