package com.selbero.azimov;

/** Ids of the colors the code reads by name. */
public final class Colors {
    public static final int disabled = R.color.disabled;
    public static final int divider = R.color.divider;
    public static final int enabled = R.color.enabled;
}
