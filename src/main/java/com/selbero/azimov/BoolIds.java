package com.selbero.azimov;

/** Ids of the flags the code reads by name. */
public final class BoolIds {
    public static final int bool_screen_x_large = R.bool.bool_screen_x_large;
}
