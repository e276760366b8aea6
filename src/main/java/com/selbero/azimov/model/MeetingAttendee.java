/*
 * Holds one attendee row and converts it in both directions. The Cursor constructor maps column
 * positions through the Column enum. save maps the same enum names to ContentValues keys, so the
 * enum is the one list of table columns used for both reading and writing.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.model.userdata.DatabaseHolder;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A person invited to a meeting, kept in the user database table meeting_attendee.
 */
public class MeetingAttendee {

    /**
     * Order matters here: the cursor constructor reads by ordinal(), so reordering these constants
     * changes which column feeds which field.
     */
    public enum Column { serial, first_name, last_name }

    private final String serial;
    private final String firstName;
    private final String lastName;

    public MeetingAttendee(String serial, String firstName, String lastName) {
        this.serial = serial;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    /**
     * Reads a row selected with the {@link Column} columns in their order.
     */
    public MeetingAttendee(Cursor cursor) {
        this(cursor.getString(Column.serial.ordinal()), cursor.getString(Column.first_name.ordinal()),
                cursor.getString(Column.last_name.ordinal()));
    }

    public String getSerial() { return serial; }

    public String getFirstName() { return firstName; }

    public String getLastName() { return lastName; }

    public void save() {
        ContentValues values = new ContentValues();
        values.put(Column.serial.name(), serial);
        values.put(Column.first_name.name(), firstName);
        values.put(Column.last_name.name(), lastName);
        // With CONFLICT_REPLACE, a row that clashes on a unique constraint is deleted and this one
        // is inserted, so saving the same attendee again does not fail.
        DatabaseHolder.getInstance().getDatabase().insertWithOnConflict(
                "meeting_attendee", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
