package com.selbero.azimov.model.userdata;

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

    public static void markSynced(Collection<Integer> ids) {
        VenueFavorites.markSynced(TABLE, ids);
    }

    public static Cursor queryFavorites() {
        return VenueFavorites.query(TABLE, "synchronised");
    }
}
