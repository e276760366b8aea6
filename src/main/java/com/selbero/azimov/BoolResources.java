package com.selbero.azimov;

/** Ids of the flags the code reads by name. */
public final class BoolResources {
    public static final int navigationLayoutRes = R.bool.navigationLayoutRes;
    public static final int tabletLayoutRes = R.bool.tabletLayoutRes;
}
