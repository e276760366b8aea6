/*
 * Each constant is an R.plurals id. Read it with getQuantityString, which picks the form from the
 * count by the locale's plural rules; for example, English uses one form for 1 and another for 5.
 */
package com.selbero.azimov;

/** Ids of the plurals the code reads by name. */
public final class PluralIds {
    public static final int attendeeCount = R.plurals.attendeeCount;
    public static final int eventCount = R.plurals.eventCount;
    public static final int game_points = R.plurals.game_points;
    public static final int permissions_denied = R.plurals.permissions_denied;
    public static final int pluralEventCount = R.plurals.pluralEventCount;
    public static final int pollVotes = R.plurals.pollVotes;
    public static final int relative_days = R.plurals.relative_days;
    public static final int relative_hours = R.plurals.relative_hours;
    public static final int relative_minutes = R.plurals.relative_minutes;
    public static final int relative_now = R.plurals.relative_now;
    public static final int searchResults = R.plurals.searchResults;
}
