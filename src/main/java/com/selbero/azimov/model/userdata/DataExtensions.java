/*
 * Stores and reads feedback answers in a DataExtensions table of the user-data database. db()
 * registers that table with DatabaseHolder before every access, so it exists on first use. Each
 * row is keyed by object serial, type, question set and question, and the table's ON CONFLICT
 * REPLACE makes every save overwrite the earlier row with that key. Rows carry a synchronised
 * flag: getPendingAnswers hands out the rows still at 0 for sending, and isSynced and
 * hasSyncedAnswers look for rows at 1.
 */
package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

/**
 * The stored feedback answers (one row per object, type, question set and question; the marker row
 * of an object has set and question -1: ["1"] queued for feedback, ["0"] skipped, ["-1"] declined).
 * Rows not yet sent have synchronised = 0.
 */
public class DataExtensions extends DatabaseHelper {

    private static final String TABLE = "DataExtensions";

    /**
     * Version 1 with no upgrade statements; DatabaseHolder records the version in table_versions
     * and runs createSql only when no version is stored.
     */
    private static final TableSchema SCHEMA = new TableSchema() {
        @Override public int version() { return 1; }
        @Override public String createSql() {
            return "CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_Serial TEXT, type TEXT,"
                    + " set_id INTEGER, question_serial INTEGER, ANSWER TEXT, timestamp TEXT, synchronised INTEGER,"
                    + " UNIQUE (event_Serial, type, set_id, question_serial) ON CONFLICT REPLACE)";
        }
        @Override public List<String> upgradeSql(int fromVersion) { return null; }
        @Override public String tableName() { return TABLE; }
    };

    /**
     * registerTable costs little after the first call, since DatabaseHolder remembers the table
     * names it has already ensured in this process.
     */
    static SQLiteDatabase db() {
        DatabaseHolder.getInstance().registerTable(SCHEMA);
        return getDatabase();
    }

    public static class ChangeListener {
    }

    public static class RefreshListener {
    }

    /** Identifies one stored answer row. */
    public static class FeedbackEntry {
        final String serial;
        final String type;
        final long setId;
        final long questionSerial;

        public FeedbackEntry(String serial, String type, long setId, long questionSerial) {
            this.serial = serial;
            this.type = type;
            this.setId = setId;
            this.questionSerial = questionSerial;
        }
    }

    /** The stored answer JSON of one question, or null. */
    public static String getAnswer(String serial, String type, long setId, long questionSerial) {
        try (Cursor c = db().rawQuery("SELECT ANSWER FROM " + TABLE
                + " WHERE event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[] { serial, type, String.valueOf(setId), String.valueOf(questionSerial) })) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    public static boolean isSynced(String serial, String type, long setId, long questionSerial) {
        try (Cursor c = db().rawQuery("SELECT 1 FROM " + TABLE + " WHERE event_Serial = ? AND type = ? AND set_id = ?"
                + " AND question_serial = ? AND synchronised = 1",
                new String[] { serial, type, String.valueOf(setId), String.valueOf(questionSerial) })) {
            // True only when the row exists and is marked as sent; a missing row and an unsent row
            // both give false.
            return c.moveToFirst();
        }
    }

    /** The marker value of an object. */
    public static String getValue(String serial, String type) {
        // The marker row uses -1 for both set and question, so it never shares a key with a real
        // question's row.
        return getAnswer(serial, type, -1, -1);
    }

    public static String buildFilterJson(String serial, String type) {
        return getValue(serial, type);
    }

    /**
     * The serial is compared as text against event_Serial, so it matches rows whose stored serial
     * is the same decimal string. The result is true when any row of the object, marker or answer,
     * has been sent.
     */
    public static boolean hasSyncedAnswers(long serial, String type) {
        try (Cursor c = db().rawQuery("SELECT 1 FROM " + TABLE + " WHERE event_Serial = ? AND type = ? AND synchronised = 1",
                new String[] { String.valueOf(serial), type })) {
            return c.moveToFirst();
        }
    }

    /**
     * The caller owns the returned cursor and must close it. Columns come in the order
     * event_Serial, type, question_serial, set_id, ANSWER, timestamp, with the question before the
     * set.
     */
    public static Cursor getPendingAnswers() {
        return db().rawQuery("SELECT event_Serial, type, question_serial, set_id, ANSWER, timestamp FROM " + TABLE
                + " WHERE synchronised = 0", null);
    }

    public static void removeAnswer(FeedbackEntry entry) {
        db().delete(TABLE, "event_Serial = ? AND type = ? AND set_id = ? AND question_serial = ?",
                new String[] { entry.serial, entry.type, String.valueOf(entry.setId), String.valueOf(entry.questionSerial) });
    }

    /**
     * Takes the question before the set, unlike getAnswer. A null values array stores a null
     * ANSWER, and the unique key makes this insert replace any row with the same object, type, set
     * and question.
     */
    public static void saveAnswer(String serial, String type, long questionSerial, long setId, JSONArray values,
            String time, boolean synced) {
        ContentValues cv = new ContentValues();
        cv.put("event_Serial", serial);
        cv.put("type", type);
        cv.put("set_id", setId);
        cv.put("question_serial", questionSerial);
        cv.put("ANSWER", values == null ? null : values.toString());
        cv.put("timestamp", time);
        cv.put("synchronised", synced ? 1 : 0);
        db().insert(TABLE, null, cv);
    }

    /**
     * Events waiting for feedback (marker ["1"] and nothing answered) or, when completed, the events
     * answered, skipped or declined.
     */
    public static List<Long> queryFeedbackIds(boolean completed) {
        // The marker is matched by its exact text, which is what JSONArray gives for a one-element
        // array holding the string "1".
        String queued = "set_id = -1 AND question_serial = -1 AND ANSWER = '[\"1\"]'";
        // Completed takes every event with any type 'e' row other than a queued marker: an answer
        // row, or a marker of ["0"] or ["-1"]. Pending takes queued markers with no other 'e' row
        // for the same event. For example, an event with marker ["1"] and one answer at set 3,
        // question 7 is not pending but is completed.
        String sql = completed
                ? "SELECT DISTINCT event_Serial FROM " + TABLE + " WHERE type = 'e' AND NOT (" + queued + ")"
                : "SELECT event_Serial FROM " + TABLE + " m WHERE type = 'e' AND " + queued + " AND NOT EXISTS (SELECT 1 FROM "
                        + TABLE + " a WHERE a.event_Serial = m.event_Serial AND a.type = 'e' AND a._id <> m._id)";
        List<Long> ids = new ArrayList<>();
        try (Cursor c = db().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                // event_Serial is stored as TEXT and read back here as a long.
                ids.add(c.getLong(0));
            }
        }
        return ids;
    }
}
