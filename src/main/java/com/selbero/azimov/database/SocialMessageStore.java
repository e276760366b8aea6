package com.selbero.azimov.database;

import android.content.ContentValues;
import android.text.TextUtils;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.FilterUtils;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.PictureInfo;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.model.userdata.TableSchema;
import com.selbero.azimov.schedule.KeyedRecord;

import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes social messages, their sync state and deletions in the shared database. The
 * pending count is static, so it is shared by every instance that create() returns.
 */
public class SocialMessageStore {
    private static final String TAG = "SocialMessageStore";

    private static int dirtyCount = 0;

    private static final TableSchema MESSAGES = LikeStore.table("social_messages", "uuid TEXT PRIMARY KEY, parent_uuid TEXT,"
            + " author_id INTEGER, date TEXT, like_count INTEGER, comment_count INTEGER, small_image_url TEXT, message TEXT,"
            + " anonymous INTEGER, large_image_url TEXT, visible INTEGER, image_path TEXT");
    private static final TableSchema SYNC = LikeStore.table("messages_sync", "message_uuid TEXT PRIMARY KEY, synced TEXT");
    private static final TableSchema DELETED = LikeStore.table("deleted", "deleted_serial TEXT, synced INTEGER DEFAULT 0");

    private static final Object lock = new Object();

    /**
     * Null or empty means no filter: getTopLevelMessages then returns every visible top-level
     * message.
     */
    private String filterUuid = null;

    private final CommentDatabase commentStore = new CommentDatabase();

    private final HashTagDatabase hashTagStore = new HashTagDatabase();

    /**
     * Get a list of the columns
     *
     * @return the comma separated string list of columns
     */
    private String columnList() {
        // Built from columnNames(), so the SELECT order always matches the indices that fromCursor
        // reads.
        return TextUtils.join(",", columnNames());
    }

    /**
     * Build the content values
     */
    private ContentValues toValues(Message2 message) {
        ContentValues values = new ContentValues();

        values.put("uuid", message.getUuid());
        values.put("parent_uuid", message.getParentUuid());
        values.put("author_id", message.getAuthorId());
        values.put("date", DateUtil.formatUtcDateTime(message.getDate()));
        values.put("comment_count", message.getCommentCount());
        values.put("like_count", message.getLikeCount());
        // A missing picture leaves its column out of the values. Because inserts use
        // CONFLICT_REPLACE, the replaced row then takes the column default rather than keeping the
        // old picture.
        PictureInfo pi = message.getSmallPicture();
        if (pi != null) {
            values.put("small_image_url", pi.toJson().toString());
        }
        pi = message.getLargePicture();
        if (pi != null) {
            values.put("large_image_url", pi.toJson().toString());
        }
        values.put("message", message.getMessage());
        values.put("anonymous", message.isAnonymous());
        values.put("visible", message.isVisible());
        values.put("image_path", message.getImagePath());
        return values;
    }

    /**
     * Create a message from the current cursor
     *
     * @return the message
     */
    private Message2 fromCursor(Cursor cursor) {
        // all columns
        String uuid = cursor.getString(0);
        String parent_uuid = cursor.getString(1);
        long authorId;
        try {
            // A null or non-numeric author_id throws NumberFormatException and maps to author -1,
            // so a bad row still loads.
            authorId = Long.valueOf(cursor.getString(2));
        } catch (NumberFormatException ex) {
            LogUtil.logVerboseWithError(TAG, ex.getMessage(), ex);
            authorId = -1l;
        }
        Attendee author = new Attendee(authorId);
        Date date = DateUtil.parseUtcDateTime(cursor.getString(3));
        int likeCount = cursor.getInt(4);
        String message = cursor.getString(7);

        // small pic
        PictureInfo smallPicture = null;
        // Empty or null means no picture. Malformed JSON is logged and the picture stays null, so
        // the message still loads.
        String small = cursor.getString(6);
        if (!TextUtils.isEmpty(small)) {
            try {
                JSONObject sObj = new JSONObject(small);
                smallPicture = new PictureInfo(sObj);
            } catch (JSONException ex) {
                LogUtil.logVerboseWithError(TAG,
                        "Error creating picture json from db", ex);
            }
        }
        // large pic
        PictureInfo largePicture = null;
        String lpS = cursor.getString(9);
        if (!TextUtils.isEmpty(lpS)) {
            try {
                JSONObject sObj = new JSONObject(lpS);
                largePicture = new PictureInfo(sObj);
            } catch (JSONException ex) {
                LogUtil.logVerboseWithError(TAG,
                        "Error creating large picture json from db", ex);
            }
        }
        int commentCount = cursor.getInt(5);
        // Only a stored 1 counts as true. Any other value, including NULL read as 0, is false.
        boolean anonymous = cursor.getInt(8) == 1;
        // Each row makes three more lookups keyed by uuid, so reading N rows costs about 3N extra
        // queries.
        List<ContentItem> comments = commentStore.getCommentsForParent(uuid);
        List<String> hashTags = hashTagStore.getTagsForMessage(uuid);
        List<Message2.MessageLike> likes = LikeStore.getInstance().getLikes(uuid);
        boolean visible = cursor.getInt(10) == 1;
        String imagePath = cursor.getString(11);

        return new Message2(uuid, parent_uuid, author, date, likeCount,
                commentCount, smallPicture, largePicture, message, likes, comments, anonymous,
                hashTags, visible, imagePath);
    }

    /**
     * Build the column names
     */
    private String[] columnNames() {
        // The index comments are the positions fromCursor reads. Reordering this array means
        // updating every cursor.getX(n) there.
        return new String[] {"uuid", // 0
                "parent_uuid", // 1
                "author_id", // 2
                "date", // 3
                "like_count", // 4
                "comment_count", // 5
                "small_image_url", // 6
                "message", // 7
                "anonymous", // 8
                "large_image_url", // 9
                "visible", // 10
                "image_path" // 11
        };
    }

    /**
     * Get the DB
     */
    private SQLiteDatabase db() {
        final DatabaseHolder holder = DatabaseHolder.getInstance();
        holder.registerTable(MESSAGES);
        holder.registerTable(SYNC);
        holder.registerTable(DELETED);
        return holder.getDatabase();
    }

    /**
     * Create a message store
     *
     * @return the store
     */
    public static SocialMessageStore create() {
        return new SocialMessageStore();
    }

    /**
     * Insert message
     *
     * @param msg the message
     */
    private void insertMessage(Message2 msg) {
        ContentValues values = toValues(msg);
        // A row whose unique key conflicts is deleted and inserted again. The related content
        // items, hash tags and likes are then saved for the same uuid.
        db().insertWithOnConflict("social_messages", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
        // the content items and hash tags
        commentStore.insertAll(msg);
        hashTagStore.linkTagsToMessage(msg.getHashTags(), msg.getUuid());

        // add the likes too
        LikeStore.getInstance().saveLikes(msg.getLikes(), msg.getUuid());
        // see if this should like a message
        if (msg.shouldLike()) {
            // yes, this comment should be liked
            LikeStore.getInstance().like(msg.getUuid());
        }
    }

    /**
     * Insert the sync state of this message
     *
     * @param msgUUID the message uuid
     * @param synced  the sync state to store
     */
    private void insertSyncState(String msgUUID, boolean synced) {
        ContentValues values = new ContentValues();

        values.put("message_uuid", msgUUID);
        // Stored as the strings "1"/"0", and getUnsyncedMessages matches synced = "0".
        values.put("synced", synced ? "1" : "0");

        // insert the row
        db().insertWithOnConflict("messages_sync", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Mark the message as deleted in the repo
     *
     * @param msgUUID the message uuid to delete
     */
    public void markDeleted(String msgUUID) {
        // add the uuid to the "deleted" table
        ContentValues values = new ContentValues();
        values.put("deleted_serial", msgUUID);
        // Deletion is only recorded in the deleted table; the social_messages row stays and is
        // hidden by the LEFT JOIN ... IS NULL in the queries.
        db().insert("deleted", null, values);
        synchronized (lock) {
            ++dirtyCount;
        }
    }

    /**
     * Find the message with the given uuid
     *
     * @param uuid the target uuid
     * @return the message or NULL
     */
    public Message2 findByUuid(String uuid) {
        Message2 m = null;
        String visCond = "visible = ? ";
        // Returns null when the uuid is unknown, not visible, or listed in deleted.
        Cursor c = db().rawQuery(
                "SELECT " + columnList()
                        + " FROM social_messages "
                        + "LEFT JOIN deleted ON deleted_serial = uuid WHERE "
                        + visCond + " AND uuid = ?  AND deleted_serial IS NULL",
                new String[] {"1", uuid});
        if (c.moveToFirst()) {
            m = fromCursor(c);
        }
        c.close();
        return m;
    }

    /**
     * Return the visible, not deleted top level messages, limited to the
     * filter uuid if one is set
     *
     * @return the list
     */
    public List<Message2> getTopLevelMessages() {
        // Top level means parent_uuid is NULL or "null". Results are newest first by the stored
        // date text.
        List<Message2> msgs = new ArrayList<>();
        String visCond = "visible = ? ";
        // With a filter, only uuids linked to it by the hash-tag store are kept. For example, a'b
        // becomes 'a''b' in the IN list.
        if (!TextUtils.isEmpty(filterUuid)) {
            List<String> uuids = hashTagStore.getMessagesForTag(filterUuid);
            StringBuilder whereClauseBuf = new StringBuilder();
            for (String uuid : uuids) {
                if (whereClauseBuf.length() > 0) {
                    whereClauseBuf.append(",");
                }
                // escape quotes so the uuid stays a single SQL literal
                whereClauseBuf.append("'").append(String.valueOf(uuid).replace("'", "''")).append("'");
            }
            visCond += " AND uuid in(" + whereClauseBuf.toString() + ")";
        }
        // return
        Cursor c = db().rawQuery(
                "SELECT " + columnList()
                        + " FROM social_messages "
                        + "LEFT JOIN deleted ON deleted_serial = uuid WHERE "
                        + visCond
                        + " AND deleted_serial IS NULL AND ( parent_uuid IS NULL OR parent_uuid = \"null\" ) ORDER BY date DESC",
                new String[] {"1"});

        Boolean areAnonymousMsgsEnabled = SettingsKt.isPsnAnonymousMessagesShown();

        // Id of the most recent message shown so far in this newest-first walk.
        String lastId = null;
        while (c.moveToNext()) {
            Message2 m = fromCursor(c);
            if (areAnonymousMsgsEnabled || m.isAttributed()) {
                msgs.add(m);
                lastId = m.getUuid();
            } else if (lastId != null && FilterUtils.matchesStoredId(filterUuid, m.getUuid())) {
                // A hidden anonymous message matching the stored id hands that stored id to the
                // nearest newer shown message. This only happens when some message has already
                // been shown.
                UserPreferences.getDefault().putString(FilterUtils.getPreferenceKey(filterUuid), lastId);
            }
        }
        c.close();
        return msgs;
    }

    /**
     * Get all un-synced messages
     *
     * @return the list of messages that haven't been synced
     */
    public List<Message2> getUnsyncedMessages() {
        List<Message2> unsync = new ArrayList<>();
        // The inner join leaves out messages with no messages_sync row. Deleted and invisible
        // messages are still returned.
        Cursor c = db().rawQuery(
                "SELECT " + columnList()
                        + " FROM social_messages "
                        + "JOIN messages_sync ON message_uuid = uuid WHERE synced = ? ",
                new String[] {"0"});
        while (c.moveToNext()) {
            unsync.add(fromCursor(c));
        }
        c.close();
        return unsync;
    }

    /**
     * Get all un-synced deleted messages
     *
     * @return the list of deleted message uuids that haven't been synced
     */
    public List<String> getUnsyncedDeletions() {
        // Returns only the uuids still flagged synced = "0". markDeletionSynced flips a row out of
        // this list.
        android.database.Cursor c = db().query("deleted",
                new String[] {"deleted_serial"}, // columns
                "synced = ?", // clause
                new String[] {"0"}, // args
                null, null, null);
        List<String> uns = new ArrayList<>();
        while (c.moveToNext()) {
            uns.add(c.getString(0));
        }
        c.close();
        return uns;
    }

    /**
     * Get the number of pending messages
     *
     * @return the pending count
     */
    public int getPendingCount() {
        synchronized (lock) {
            return dirtyCount;
        }
    }

    /**
     * Increment the pending message count outside of adding to the store
     */
    public void incrementPendingCount() {
        synchronized (lock) {
            ++dirtyCount;
        }
    }

    /**
     * Mark the deleted message as synced
     *
     * @param msgUUID the message uuid
     */
    public void markDeletionSynced(String msgUUID) {
        ContentValues cv = new ContentValues();
        // Written as an integer, while the unsynced query compares against the string "0".
        cv.put("synced", 1);
        // update the row
        db().update("deleted", cv, "deleted_serial = ?",
                new String[] {msgUUID});
    }

    /**
     * Store message
     *
     * @param msg    the message to store
     * @param notify flag indicates to notify the store pending state
     * @param synced the sync state to store for the message
     */
    public void saveMessage(Message2 msg, boolean notify, boolean synced) {
        // Wraps the message in a one-item list, so it follows the same rules as saveMessages.
        List<Message2> msgs = new ArrayList<>();
        msgs.add(msg);
        saveMessages(msgs, notify, synced);
    }

    /**
     * Store messages
     *
     * @param msgs   the list of messages to store
     * @param notify flag indicates to notify the store pending state
     * @param synced the sync state to store for the messages
     */
    public void saveMessages(List<Message2> msgs, boolean notify,
            boolean synced) {
        // Each message is written with its sync state. An empty list writes nothing and sends no
        // notification.
        int count = msgs.size();
        for (int i = 0; i < count; ++i) {
            Message2 msg = msgs.get(i);
            insertMessage(msg);
            insertSyncState(msg.getUuid(), synced);
        }
        // The pending count goes up once per call, not once per message.
        if (notify && count > 0) {
            synchronized (lock) {
                ++dirtyCount;
            }
            // tell the UI that there is some pending message data
            UiUtils.runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            // Posted on the UI thread so bus subscribers handle it on the main
                            // thread.
                            MainThreadBus.post(new KeyedRecord());
                        }
                    }
            );
        }
    }

    /**
     * Allow the message store to filter its messages
     *
     * @param associateUuid The filter UUID
     */
    public void setFilterUuid(String associateUuid) {
        filterUuid = associateUuid;
    }
}
