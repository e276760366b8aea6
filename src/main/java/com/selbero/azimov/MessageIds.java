package com.selbero.azimov;

/** Ids of the strings the code reads by name. */
public final class MessageIds {
    public static final int noConnection = R.string.noConnection;
    public static final int ok = R.string.ok;
}
