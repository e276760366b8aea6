package com.selbero.azimov.model.userdata;

import android.database.Cursor;

import com.selbero.azimov.services.FavoriteSyncApi;

/**
 * Favourite changes of the current profile that the favourites sync has not sent yet.
 */
public class SyncState extends DatabaseHelper {

    public static boolean hasPendingSync() {
        for (String table : new String[]{"EventFavorites", "AttendeeFavorites", "VenueFavorites", "EventTypeFavorites"}) {
            try (Cursor cursor = VenueFavorites.query(table, "synchronised")) {
                if (cursor.getCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Starts the favourites sync (a busy sync retries by itself). */
    public static void flushPending() {
        FavoriteSyncApi.getInstance().sync(null);
    }
}
