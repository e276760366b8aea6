/*
 * Picks the cursor of unsynchronised favourites for one favourite item type, reading from the
 * store that matches that type, and returns null for a type it does not handle.
 */
package com.selbero.azimov.services;

import android.database.Cursor;

import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.userdata.AttendeeFavorites;
import com.selbero.azimov.model.userdata.EventFavorites;
import com.selbero.azimov.model.userdata.EventTypeFavorites;
import com.selbero.azimov.model.userdata.VenueFavorites;

import java.util.HashMap;

/**
 * A helper for accessing cursors
 *
 */
public class FavoriteCursors {

    /**
     * Create the helper
     */
    public FavoriteCursors() {
        new HashMap<>();
    }

    /**
     * Get a specific cursor
     *
     * @param type The type to open for
     * @return The cursor
     */
    public Cursor getFavoriteCursor(final FavoriteSyncApi.ItemType type) {
        // A null type throws NullPointerException here, since a switch on an enum does not reach
        // default for null.
        switch (type) {
            case index:
                return EventTypeFavorites.getUnsynchronisedExt();
            case venue:
                return VenueFavorites.getUnsynchronisedExt();
            case event:
                return EventFavorites.getUnsynchronisedExternal();
            case attendee:
                return AttendeeFavorites.getUnsynchronisedExternal();
            // Any other constant is logged under its name and falls through to the null return, so
            // callers must check the cursor before using it.
            default:
                LogUtil.logTaggedError("SyncPackage", "unknown favorite type ='" + type.name() + "'");
                break;
        }

        return null;
    }
}
