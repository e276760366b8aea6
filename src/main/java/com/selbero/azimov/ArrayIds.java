/*
 * Each constant holds the int of the R.array entry it names, so callers can pass it to the
 * Resources array getters without going through R.
 */
package com.selbero.azimov;

/** Ids of the arrays the code reads by name. */
public final class ArrayIds {
    public static final int PIN_LABELS_ARRAY = R.array.PIN_LABELS_ARRAY;
    public static final int PIN_OPTIONS_ARRAY = R.array.PIN_OPTIONS_ARRAY;
    public static final int PIN_RESOURCES_ARRAY = R.array.PIN_RESOURCES_ARRAY;
    public static final int default_reminder_options = R.array.default_reminder_options;
    public static final int default_reminder_values = R.array.default_reminder_values;
}
