package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.services.AttendeeApi;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A session's live stream in the user database (table stream_messages): the messages the attendee
 * posts (pending until synced) and those the server sends back, with replies linked by orig_uuid.
 * An instance holds one query's cursor (queryRole: the replies to one message).
 */
public class AttendeeRole {

    /** The kind of a stream message; the server names it by its short name. */
    public enum StreamType {
        MESSAGE("message"), QUESTION("question");

        private final String shortName;

        StreamType(String shortName) {
            this.shortName = shortName;
        }

        public String getShortName() {
            return shortName;
        }

        public static StreamType fromShortName(String name) {
            for (StreamType t : values()) {
                if (t.shortName.equalsIgnoreCase(name)) {
                    return t;
                }
            }
            return MESSAGE;
        }
    }

    /** Who wrote a message, as the server says; the attendee's own unsent messages are PENDING. */
    public enum MessageStatus {
        PENDING, ATTENDEE, MODERATOR
    }

    static final TableSchema TABLE = new TableSchema() {
        public int version() {
            return 1;
        }

        public String createSql() {
            return "CREATE TABLE stream_messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT UNIQUE,"
                    + " session TEXT, attendee_serial INTEGER, stream_type TEXT, message TEXT, timestamp TEXT,"
                    + " status TEXT, visible INTEGER DEFAULT 1, orig_uuid TEXT, anonymous INTEGER DEFAULT 0,"
                    + " synchronised INTEGER DEFAULT 0)";
        }

        public List<String> upgradeSql(int fromVersion) {
            return null;
        }

        public String tableName() {
            return "stream_messages";
        }
    };

    private static final String COLUMNS = "_id, uuid, stream_type, message, timestamp, orig_uuid, anonymous,"
            + " attendee_serial, status, synchronised";

    private final Cursor cursor;

    private AttendeeRole(Cursor cursor) {
        this.cursor = cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    private static SQLiteDatabase db() {
        DatabaseHolder holder = DatabaseHolder.getInstance();
        holder.registerTable(TABLE);
        return holder.getDatabase();
    }

    /** The replies to one message of a session's stream. */
    public static AttendeeRole queryRole(Context context, String session, String parentUuid) {
        return new AttendeeRole(db().rawQuery("SELECT " + COLUMNS + " FROM stream_messages"
                + " WHERE session = ? AND orig_uuid = ? AND visible = 1 ORDER BY timestamp", new String[] { session, parentUuid }));
    }

    /** The attendee's messages not yet sent; columns 0-4 are _id, uuid, stream_type, message, timestamp. */
    public static Cursor queryPendingMessages(String session) {
        return db().rawQuery("SELECT " + COLUMNS + " FROM stream_messages WHERE session = ? AND synchronised = 0",
                new String[] { session });
    }

    /** Top-level messages of a session, oldest first. */
    public static Loader<Cursor> createMessagesLoader(Context context, String session) {
        return new SqlCursorLoader(context, db(), "SELECT " + COLUMNS + " FROM stream_messages WHERE session = ?"
                + " AND (orig_uuid IS NULL OR orig_uuid = '') AND visible = 1 ORDER BY timestamp", new String[] { session });
    }

    /** The thread of one message: the message itself first, then its replies. */
    public static Loader<Cursor> createRepliesLoader(Context context, String session, String parentUuid) {
        return new SqlCursorLoader(context, db(), "SELECT " + COLUMNS + " FROM stream_messages WHERE session = ?"
                + " AND (uuid = ? OR orig_uuid = ?) AND visible = 1 ORDER BY (uuid = ?) DESC, timestamp",
                new String[] { session, parentUuid, parentUuid, parentUuid });
    }

    /** Stores a message of the attendee until the next stream sync sends it. */
    public static void postStreamMessage(String session, String message, StreamType type, String parentUuid, boolean anonymous) {
        ContentValues values = new ContentValues();
        values.put("uuid", UUID.randomUUID().toString());
        values.put("session", session);
        values.put("attendee_serial", AttendeeApi.getInstance().getAttendeeId());
        values.put("stream_type", type.getShortName());
        values.put("message", message);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        values.put("status", MessageStatus.PENDING.name());
        values.put("orig_uuid", parentUuid);
        values.put("anonymous", anonymous ? 1 : 0);
        values.put("synchronised", 0);
        db().insert("stream_messages", null, values);
    }

    /** Stores (or replaces) a message received from the server. */
    public static void saveMessage(String uuid, int senderId, String session, String message, StreamType type,
            String timestamp, MessageStatus status, int visible, String parentUuid, boolean anonymous) {
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("session", session);
        values.put("attendee_serial", senderId);
        values.put("stream_type", type.getShortName());
        values.put("message", message);
        values.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        values.put("status", status.name());
        values.put("visible", visible);
        values.put("orig_uuid", TextUtils.isEmpty(parentUuid) ? null : parentUuid);
        values.put("anonymous", anonymous ? 1 : 0);
        values.put("synchronised", 1);
        db().insertWithOnConflict("stream_messages", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Marks the attendee's sent messages as synced (by _id). */
    public static void markSynced(List<Integer> ids) {
        String marks = TextUtils.join(",", Collections.nCopies(ids.size(), "?"));
        String[] args = new String[ids.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(ids.get(i));
        }
        db().execSQL("UPDATE stream_messages SET synchronised = 1 WHERE _id IN (" + marks + ")", args);
    }
}
