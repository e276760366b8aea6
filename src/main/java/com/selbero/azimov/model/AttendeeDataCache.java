/*
 * Checks for, and deletes, the aux_attendee_data rows whose serial_ref is this user id, through
 * AttendeeDataItem.database().
 */
package com.selbero.azimov.model;

import android.database.Cursor;

/**
 * The aux data of one attendee saved by {@link AttendeeDataItem}.
 */
public class AttendeeDataCache {

    private final String userId;

    public AttendeeDataCache(String userId) {
        this.userId = userId;
    }

    public boolean hasData() {
        try (Cursor cursor = AttendeeDataItem.database().rawQuery(
                "SELECT 1 FROM " + AttendeeDataItem.TABLE + " WHERE serial_ref = ? LIMIT 1", new String[] { userId })) {
            // LIMIT 1 stops at the first match, so data exists exactly when the cursor can move to
            // a row.
            return cursor.moveToFirst();
        }
    }

    public void clear() {
        AttendeeDataItem.database().delete(AttendeeDataItem.TABLE, "serial_ref = ?", new String[] { userId });
    }
}
