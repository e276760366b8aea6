package com.selbero.azimov.model.userdata;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.model.EventType;

import java.util.Collection;

/**
 * Favorites (and votes) for event types (index items), table EventTypeFavorites.
 */
public class EventTypeFavorites extends DatabaseHelper {

    private static final String TABLE = "EventTypeFavorites";

    public static void saveFavorite(EventType eventType, int provider, int active, String timestamp) {
        VenueFavorites.save(TABLE, eventType.getSerial(), provider, active, timestamp);
    }

    /** Serials of the favourite event types, comma separated. */
    public static String getEventTypeSerials() {
        return CountQuery.qualifiedColumns(TABLE, "serial", "pid", "active");
    }

    public static boolean isFavorite(Context context, long serial) {
        return CountQuery.getFavoriteCode(context, "event_type", serial) > 0;
    }

    /** Moves the event type to the next favourite degree (rank) and returns it. */
    public static int setFavoriteRank(Context context, EventType eventType, int current) {
        return VenueFavorites.cycle(TABLE, eventType.getSerial(), current);
    }

    /** Unfavourites the event type. */
    public static void handleOpen(EventType eventType) {
        saveFavorite(eventType, 0, 0, null);
    }

    /** Favourites the event type. */
    public static void handleClose(EventType eventType) {
        saveFavorite(eventType, 0, 1, null);
    }

    public static void markSynced(Collection<Integer> ids) {
        VenueFavorites.markSynced(TABLE, ids);
    }

    public static Cursor queryFavorites() {
        return VenueFavorites.query(TABLE, "synchronised");
    }

    public static Cursor getUnsynchronisedExt() {
        return VenueFavorites.query(TABLE, "synchronised_ext");
    }
}
