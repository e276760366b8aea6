package com.selbero.azimov.model.userdata;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lookups over the favourite tables of the user-data database (serial, pid, active).
 */
public class CountQuery extends DatabaseHelper {

    /**
     * The serials of the current profile's active rows, comma separated, for an "IN (...)" clause
     * on another database.
     */
    public static String qualifiedColumns(String table, String serialColumn, String pidColumn, String activeColumn) {
        final List<String> serials = new ArrayList<>();
        try (Cursor cursor = getDatabase().query(table, new String[]{serialColumn}, pidColumn + " = ? AND " + activeColumn + " > 0",
                new String[]{VenueFavorites.getPid()}, null, null, null)) {
            while (cursor.moveToNext()) {
                serials.add(Long.toString(cursor.getLong(0)));
            }
        }
        return TextUtils.join(",", serials);
    }

    /**
     * The favourite code of an item: the active value of its row (1 favorited, 0 not, also when it
     * has no row), -1 when its type has no favourite table.
     */
    public static int getFavoriteCode(Context context, String typeName, long serial) {
        final String table = tableOf(typeName);
        if (table == null) {
            return -1;
        }
        try (Cursor cursor = getDatabase().query(table, new String[]{"active"}, "serial = ? AND pid = ?",
                new String[]{Long.toString(serial), VenueFavorites.getPid()}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    private static String tableOf(String typeName) {
        switch (typeName) {
            case "event":
                return "EventFavorites";
            case "attendee":
                return "AttendeeFavorites";
            case "venue":
                return "VenueFavorites";
            case "event_type":
                return "EventTypeFavorites";
            default:
                return null;
        }
    }
}
