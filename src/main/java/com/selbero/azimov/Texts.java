package com.selbero.azimov;

/** Ids of the strings the code reads by name. */
public final class Texts {
    public static final int venueUnavailable = R.string.venueUnavailable;
}
