/*
 * Holds the column key for how venue details are displayed, next to the standard BaseColumns ids.
 */
package com.selbero.azimov.model.venue;

import android.provider.BaseColumns;

public final class VenueColumns implements BaseColumns {
    public static final Object DETAILS_DISPLAY_TYPE = "venue.details_display_type";
}
