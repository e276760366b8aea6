package com.selbero.azimov;

/** Ids of the theme attributes the code reads by name. */
public final class Attrs {
    public static final int contentTextColor = R.attr.contentTextColor;
}
