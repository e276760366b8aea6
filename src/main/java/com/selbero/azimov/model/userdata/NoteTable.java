/*
 * Keeps the user's notes on items in a Notes table of the user-data database, one row per item
 * type and serial. database() ensures the table through DatabaseHolder before each use. Notes
 * typed on the device go through updateNote with synchronised 0, while notes from the server go
 * through the five-argument saveNote with synchronised 1. markSynchronised marks local rows once
 * they are sent. The loaders turn the serials of active notes into cursors for IndexFragment's
 * sections, and exportNotes shares the active notes as plain text.
 */
package com.selbero.azimov.model.userdata;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Venue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * The user's notes on items (table Notes of the user-data database): text and rating per item
 * type and serial, kept until synchronised with the server (NoteSyncApi).
 */
public final class NoteTable {

    private static final String TABLE = "Notes";

    /**
     * Version 1; DatabaseHolder creates this table once and records the version in table_versions.
     */
    private static final Table SCHEMA = new Table() {
        @Override
        public String getTableName() {
            return TABLE;
        }

        @Override
        public int getSchemaVersion() {
            return 1;
        }

        @Override
        public String getCreateTableSql() {
            // UNIQUE (type, object_id) limits each item to one note row, and updateNote's replace
            // depends on that.
            return "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, object_id INTEGER,"
                    + " note TEXT, timestamp TEXT, active INTEGER, rating REAL, synchronised INTEGER,"
                    + " UNIQUE (type, object_id))";
        }
    };

    /** One note: the item (type name and serial), its text and rating (-1 when not rated). */
    public static class Note {
        public String typeName;
        public long serial;
        public String text = "";
        public float rating;
    }

    /** Bus event: notes came from the server. */
    public static class NoteSyncedEvent {
    }

    private NoteTable() {
    }

    private static SQLiteDatabase database() {
        DatabaseHolder holder = DatabaseHolder.getInstance();
        holder.addTable(SCHEMA);
        return holder.getDatabase();
    }

    public static int countNotes() {
        // Only active notes count; removed notes that are waiting for sync are left out.
        try (Cursor c = database().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE active = 1", null)) {
            return c.moveToFirst() ? c.getInt(0) : 0;
        }
    }

    /** Every note: _id, type, object_id, note, timestamp, active. */
    public static Cursor queryAll() {
        // Includes inactive rows and already synchronised rows; the caller owns the cursor and
        // must close it.
        return database().rawQuery("SELECT _id, type, object_id, note, timestamp, active FROM " + TABLE, null);
    }

    public static Note findNote(String typeName, long serial) {
        try (Cursor c = database().rawQuery("SELECT note, rating FROM " + TABLE
                + " WHERE type = ? AND object_id = ? AND active = 1", new String[] { typeName, String.valueOf(serial) })) {
            if (!c.moveToFirst()) {
                return null;
            }
            Note n = new Note();
            n.typeName = typeName;
            n.serial = serial;
            // A stored null text becomes an empty string, matching Note's default.
            n.text = c.isNull(0) ? "" : c.getString(0);
            n.rating = c.getFloat(1);
            return n;
        }
    }

    public static void saveNote(Context context, Note note) {
        updateNote(note.typeName, note.serial, note.text, note.rating);
    }

    /**
     * Stores the user's note; an empty text without a rating removes it (kept inactive until
     * synchronised).
     */
    public static void updateNote(String typeName, long serial, String text, float rating) {
        // For example, an empty text with rating 0 gives active 0: the row stays, marked
        // unsynchronised, so the removal can still be sent.
        boolean active = (text != null && !text.isEmpty()) || rating > 0;
        ContentValues values = new ContentValues();
        values.put("type", typeName);
        values.put("object_id", serial);
        values.put("note", text);
        values.put("rating", rating);
        values.put("active", active ? 1 : 0);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        values.put("synchronised", 0);
        // CONFLICT_REPLACE deletes the existing row for the same type and object and inserts a new
        // one, so the note gets a fresh _id.
        database().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores a note received from the server (already synchronised). */
    public static void saveNote(String type, int objectId, String note, int active, String timestamp) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("object_id", objectId);
        values.put("note", note);
        values.put("active", active);
        values.put("timestamp", timestamp);
        values.put("synchronised", 1);
        SQLiteDatabase db = database();
        // Tries an update first and inserts only when no row matched. Rating is not among the
        // values, so an update keeps the stored rating.
        if (db.update(TABLE, values, "type = ? AND object_id = ?", new String[] { type, String.valueOf(objectId) }) == 0) {
            db.insert(TABLE, null, values);
        }
    }

    public static void markSynchronised(List<Integer> ids) {
        SQLiteDatabase db = database();
        for (Integer id : ids) {
            // Runs one statement per id, outside any transaction.
            db.execSQL("UPDATE " + TABLE + " SET synchronised = 1 WHERE _id = ?", new Object[] { id });
        }
    }

    /** Serials of the items of one type that have an active note. */
    private static List<Long> notedSerials(String typeName) {
        List<Long> serials = new ArrayList<>();
        try (Cursor c = database().rawQuery("SELECT object_id FROM " + TABLE + " WHERE type = ? AND active = 1",
                new String[] { typeName })) {
            while (c.moveToNext()) {
                serials.add(c.getLong(0));
            }
        }
        return serials;
    }

    /** IndexFragment's sections: the noted events, event types, venues and attendees of the details display types (all when none). */
    public static SqlCursorLoader createEventsLoader(Context context, String[] types) {
        // A null type filter becomes an empty array.
        return Event.loadEventsBySerialsOfTypes(context, notedSerials("event"), types == null ? new String[0] : types);
    }

    public static SqlCursorLoader createIndexLoader(Context context, String[] types) {
        List<Long> serials = notedSerials("event_type");
        // The category joins can give several rows for one event type; DISTINCT together with the
        // GROUP BY event_type.serial below keeps one row for each.
        QueryBuilder query = new QueryBuilder("SELECT DISTINCT " + EventType.getProjection().toCsv() + " FROM event_type"
                + " LEFT JOIN event_type_event_type_category_links ON event_type.serial=event_type_event_type_category_links.event_type"
                + " LEFT JOIN event_type_category ON event_type_category.serial=event_type_event_type_category_links.event_type_category"
                + " WHERE event_type.serial IN (" + TextUtils.join(",", Collections.nCopies(serials.size(), "?")) + ")");
        // Arguments are added in the order of the placeholders, one "?" per serial, so three noted
        // event types give IN (?,?,?).
        for (Long serial : serials) {
            query.addArg(String.valueOf(serial));
        }
        if (types != null && types.length > 0) {
            // The type filter is added only when at least one type is given; otherwise event types
            // of every details display type are kept.
            query.append("AND event_type.details_display_type IN (" + TextUtils.join(",", Collections.nCopies(types.length, "?")) + ")");
            for (String t : types) {
                query.addArg(t);
            }
        }
        query.append("GROUP BY event_type.serial ORDER BY event_type.sort_order, event_type.name COLLATE NOCASE");
        return new SqlCursorLoader(context, query);
    }

    public static SqlCursorLoader createVenuesLoader(Context context, String[] types) {
        return Venue.buildVenuesBySerialsLoader(context, new HashSet<>(notedSerials("venue")));
    }

    public static SqlCursorLoader createAttendeesLoader(Context context, String[] types) {
        // Attendees are passed as a comma-separated serial list rather than as bound arguments.
        return Attendee.queryAttendeesByDetailsType(context, TextUtils.join(",", notedSerials("attendee")), types);
    }

    /** Shares every note as text (item name, rating, note). */
    public static void exportNotes(Activity activity) {
        StringBuilder text = new StringBuilder();
        try (Cursor c = database().rawQuery("SELECT type, object_id, note, rating FROM " + TABLE
                + " WHERE active = 1 ORDER BY type, object_id", null)) {
            while (c.moveToNext()) {
                // When createByType gives no item, the line falls back to the type and serial,
                // such as "venue 12".
                DataObject item = DataObject.createByType(c.getString(0), c.getLong(1));
                text.append(item != null ? item.name() : c.getString(0) + " " + c.getLong(1));
                // The rating is shown only when it is above 0, so a note rated 4 reads "venue 12
                // (4.0)", followed by its text and a blank line.
                if (c.getFloat(3) > 0) {
                    text.append(" (").append(c.getFloat(3)).append(")");
                }
                text.append('\n').append(c.isNull(2) ? "" : c.getString(2)).append("\n\n");
            }
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        // The chooser lets the user pick the app that receives the text.
        activity.startActivity(Intent.createChooser(send, null));
    }
}
