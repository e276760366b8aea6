package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * User data helper for direct messages.
 */
public class DirectMessages extends DatabaseHelper {

    /**
     * Inserts a message into the DB.
     *
     * @param serial    The serial.
     * @param sent      True if sent.
     * @param message   The message.
     * @param timestamp The timestamp.
     * @param uuid UUID of the message.
     * @return True if the message was created.
     */
    public static boolean insertMessage(int serial, boolean sent, String message, String timestamp, String uuid) {
        ContentValues values = new ContentValues();
        values.put("other_attendee_serial", serial);
        values.put("sent", sent);
        // Own messages count as read; received ones leave read to the table default.
        if(sent) {
            values.put("read", 1);
        }
        values.put("message", message);
        // Incoming ISO 8601 text is rewritten in the same UTC format used elsewhere, so ordering
        // by timestamp compares like with like.
        values.put("timestamp", DateUtil.formatUtcDateTime(DateUtil.parseIso8601(timestamp)));
        // Received from the server, so marked synchronised and never sent back by
        // getUnsynchronised.
        values.put("synchronised", 1);
        values.put("pid", getPid());
        values.put("uuid", uuid);
        // A row that clashes with a unique constraint replaces the old row instead of failing.
        // Returns false only when the insert reports -1.
        return getDatabase().insertWithOnConflict("DirectMessages", null, values, SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }
    
    /**
     * Sends a message.
     * @param serial The serial.
     * @param message The message text.
     */
    public static void sendMessage(int serial, String message) {
        ContentValues values = new ContentValues();
        values.put("other_attendee_serial", serial);
        values.put("sent", 1);
        values.put("message", message);
        values.put("timestamp", DateUtil.formatUtcDateTime(new Date()));
        // synchronised 0 queues the message for getUnsynchronised. The UUID is generated here, on
        // the device.
        values.put("synchronised", 0);
        values.put("read", 1);
        values.put("pid", getPid());
        values.put("uuid", UUID.randomUUID().toString());

        getDatabase().insert("DirectMessages", null, values);
    }
    
    /**
     * Marks the message as read.
     * @param serial The serial.
     */
    public static void markRead(int serial) {
        ContentValues values = new ContentValues();
        values.put("read", 1);
        
        // Marks every message in the conversation with this attendee, not just one.
        getDatabase().update("DirectMessages", values, "other_attendee_serial =? AND pid = ?", new String[]{Integer.toString(serial), getPid()});
    }
    
    
    /**
     * Gets the conversation history for an attendee
     * @param context the Context
     * @param serial The serial
     * @return The conversation
     */
    public static SqlCursorLoader getConversation(Context context, long serial) {
        String[] columns = new String[]{
                "_id",
                "other_attendee_serial",
                "sent",
                "message",
                "timestamp",
                "synchronised"
        };

        String[] arguments = new String[]{
                Long.toString(serial),
                getPid()
        };

        return new SqlCursorLoader(context, getDatabase(), "DirectMessages", columns, "other_attendee_serial=? AND pid=?", arguments, "timestamp ASC");
    }

    /**
     * Returns a loader that displays the inbox.
     * @param context The context.
     * @return The cursor loader.
     */
    public static SqlCursorLoader getInbox(Context context) {
        QueryBuilder queryBuilder = new QueryBuilder();
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT _id,");
        sql.append("other_attendee_serial");
        sql.append(",");
        // This scalar subquery yields the first row ordered by timestamp DESC, that is, the latest
        // message with that attendee.
        sql.append("(SELECT ").append("message").append(" FROM ").append("DirectMessages").append(" last_message ");
        sql.append(" WHERE last_message.other_attendee_serial = inbox.other_attendee_serial AND pid=? ORDER BY ").append("timestamp").append(" DESC").append(")");
        sql.append(", ");
        sql.append("count(*)");
        sql.append(", ");
        // sum(read) counts read messages in the group; unread equals the count(*) column minus
        // this one.
        sql.append("sum(").append("read").append(")");
        sql.append(",");
        sql.append("timestamp");
        sql.append(" FROM ");
        sql.append("DirectMessages").append(" inbox");
        sql.append(" WHERE ");
        sql.append("pid").append("=?");
        sql.append(" GROUP BY ").append("other_attendee_serial");
        sql.append(" ORDER BY ").append("timestamp").append(" DESC");

        queryBuilder.append(sql.toString());

        // The first pid binds the subquery's pid=? and the second the outer WHERE, in the order
        // they appear in the SQL.
        return new SqlCursorLoader(context, getDatabase(), queryBuilder.build(), new String[]{getPid(), getPid()});

    }

    /**
     * Gets pid.
     * @return The pid.
     */
    private static String getPid() {
        final String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        return TextUtils.isEmpty(pid) ? "" : pid;
    }

    /**
     * Gets the cursor of data that has not been synchronised.
     * @return The cursor.
     */
    public static Cursor getUnsynchronised() {
        return getDatabase().query(
        "DirectMessages",
        new String[]{"_id", "other_attendee_serial", "sent", "message", "timestamp", "uuid"},
        "pid = ? AND synchronised=0",
        new String[]{getPid()}, null,
        null, null);
    }

    /**
     * Counts the number of unread messages.
     * @return The number.
     */
    public static int countUnread() {
        Cursor cursor = getDatabase().query(
                "DirectMessages",
                new String[] {"_id"},
                "pid = ? AND read=0 AND sent=0",
        new String[]{getPid()},
        null,
        null,
        null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
    
    public static void markSynchronised(List<Integer> ids) {
        final ContentValues update = new ContentValues();
        update.put("synchronised", 1);

        getDatabase().update(
        "DirectMessages",
        update,
        "_id IN (" + TextUtils.join(",", ids) + ") AND pid = ?",
        new String[]{getPid()});
        
    }
}
