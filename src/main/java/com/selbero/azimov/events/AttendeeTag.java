/*
 * A tag that can be selected, and that reads its name and serial from the "tag" table the first
 * time its name, id, selection or text is asked for. The selected flag is kept only in this
 * object; setSelected does not write it to the database.
 */
package com.selbero.azimov.events;

import android.database.Cursor;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.contracts.SelectableItem;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A tag on an attendee
 */
public class AttendeeTag implements SelectableItem {

    /**
     * Order matters: loadFromDatabase reads the serial from index 0 and the tag name from index 1.
     */
    private static final String[] COLUMNS = {"serial", "tag",};
    /**
     * True if loaded
     */
    private boolean loaded;
    /**
     * True if checked
     */
    private boolean checked;
    /**
     * The serial
     */
    private String serial;
    /**
     * The name from the database if loaded
     */
    private String name = "";

    public AttendeeTag(final String serial) {
        super();
        this.serial = serial;

    }

    @Override
    public String getName() {
        ensureLoaded();
        return name;
    }

    @Override
    public boolean isSelected() {
        ensureLoaded();
        return checked;
    }

    @Override
    public void setSelected(final boolean selected) {
        ensureLoaded();
        this.checked = selected;
    }

    /**
     * Ensure loaded
     */
    private void ensureLoaded() {
        // A serial of "-1" means there is nothing to load, either because it was passed in or
        // because an earlier lookup found nothing.
        if (!serial.equals("-1")) {

            if (!loaded) {
                // The flag is set before the query, so a lookup that fails or finds nothing is not
                // run again.
                this.loaded = true;
                loadFromDatabase("serial = ?", new String[]{serial});
            }

        }
    }

    private void loadFromDatabase(final String query, final String[] args) {
        // The serial is reset first. If there is no database or no matching row, it stays "-1",
        // getId returns "-1" and the name stays empty.
        serial = "-1";

        final SQLiteDatabase database = DatabaseAccessKt.getSqliteDatabase();
        if (database == null) {
            return;
        }

        try (final Cursor cursor = database.query("tag", COLUMNS, query, args, null, null, null)) {

            // Only the first matching row is used.
            if (cursor.moveToNext()) {
                this.name = cursor.getString(1);
                this.serial = cursor.getString(0);

            }
        }
    }

    /**
     * Get the id
     */
    @Override
    public String getId() {
        ensureLoaded();
        return this.serial;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null || AttendeeTag.class != o.getClass()) return false;

        final AttendeeTag attendeeTag = (AttendeeTag) o;

        // Equality and hash use only the serial, whatever the name or selection.
        if (!serial.equals(attendeeTag.serial)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return serial.hashCode();
    }

    @Override
    public String toString() {

        ensureLoaded();

        return this.name;
    }
}
