/*
 * Exposes the cell view ids from R.id as int constants, so other code can refer to the
 * recommendation cell's views through this one class.
 */
package com.app.library.feature.recommendations;

/** Ids of the views the code reads by name. */
public final class CellViewIds {
    public static final int favorite = R.id.favorite;
    public static final int image = R.id.image;
    public static final int phrase = R.id.phrase;
    public static final int rating = R.id.rating;
    public static final int subtitle = R.id.subtitle;
    public static final int time = R.id.time;
    public static final int tvTitle = R.id.tvTitle;
    public static final int venue = R.id.venue;
}
