package com.selbero.azimov;

/** Ids of the layouts the code reads by name. */
public final class Layouts {
    public static final int detailsFragment = R.layout.fragment_details;
}
