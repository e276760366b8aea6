package com.selbero.azimov.model;

import android.content.ContentValues;
import android.database.Cursor;

import androidx.core.util.Pair;

import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.model.userdata.TableSchema;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Likes of social messages (who liked each message) and the signed-in attendee's own likes,
 * kept pending until the server has them.
 */
public class LikeStore {

    private static LikeStore instance;

    /** A table of the user-data database, created once with the given columns. */
    public static TableSchema table(String name, String columns) {
        return new TableSchema() {
            public int version() { return 1; }
            public String createSql() { return "CREATE TABLE " + name + " (" + columns + ")"; }
            public List<String> upgradeSql(int fromVersion) { return null; }
            public String tableName() { return name; }
        };
    }

    private static final TableSchema LIKES = table("message_likes", "message_uuid TEXT, attendee_id INTEGER, name TEXT");
    private static final TableSchema OWN = table("own_likes", "message_uuid TEXT PRIMARY KEY, liked INTEGER, synced INTEGER");

    public static synchronized LikeStore getInstance() {
        if (instance == null) {
            instance = new LikeStore();
        }
        return instance;
    }

    private SQLiteDatabase db() {
        final DatabaseHolder holder = DatabaseHolder.getInstance();
        holder.registerTable(LIKES);
        holder.registerTable(OWN);
        return holder.getDatabase();
    }

    public List<Message2.MessageLike> getLikes(String uuid) {
        final List<Message2.MessageLike> likes = new ArrayList<>();
        try (Cursor c = db().query("message_likes", new String[]{"attendee_id", "name"}, "message_uuid = ?", new String[]{uuid}, null, null, null)) {
            while (c.moveToNext()) {
                final Message2.MessageLike like = new Message2.MessageLike();
                like.attendeeId = c.getLong(0);
                like.name = c.getString(1);
                likes.add(like);
            }
        }
        return likes;
    }

    /** Replaces the stored likes of the message. */
    public void saveLikes(List<Message2.MessageLike> likes, String uuid) {
        final SQLiteDatabase db = db();
        db.delete("message_likes", "message_uuid = ?", new String[]{uuid});
        for (Message2.MessageLike like : likes) {
            final ContentValues values = new ContentValues();
            values.put("message_uuid", uuid);
            values.put("attendee_id", like.attendeeId);
            values.put("name", like.name);
            db.insert("message_likes", null, values);
        }
    }

    /** Records the attendee's like of the message, to be sent unless it is known already. */
    public void like(String uuid) {
        final ContentValues values = new ContentValues();
        values.put("message_uuid", uuid);
        values.put("liked", 1);
        values.put("synced", 0);
        db().insertWithOnConflict("own_likes", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** (message uuid, liked) of the own likes not yet sent. */
    public List<Pair<String, Boolean>> getPendingLikes() {
        final List<Pair<String, Boolean>> pending = new ArrayList<>();
        try (Cursor c = db().query("own_likes", new String[]{"message_uuid", "liked"}, "synced = 0", null, null, null, null)) {
            while (c.moveToNext()) {
                pending.add(Pair.create(c.getString(0), c.getInt(1) == 1));
            }
        }
        return pending;
    }

    /** The server has the like: it stays known and is not sent again. */
    public void removePendingLike(String uuid) {
        final ContentValues values = new ContentValues();
        values.put("synced", 1);
        db().update("own_likes", values, "message_uuid = ?", new String[]{uuid});
    }
}
