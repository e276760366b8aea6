/*
 * Keeps hashtags in the hash_tags table and a many-to-many link table that ties each tag to
 * message ids, both in the shared database. Tags are lowercased when they are written and when
 * they are looked up, so matching ignores case. linkTagsToMessage finds or creates a tag row, then
 * links it to the message. The read methods join the two tables in either direction, and
 * searchHashTags returns a loader for prefix matching.
 */
package com.selbero.azimov.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.userdata.DatabaseHolder;

import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

public class HashTagDatabase {
    public HashTagDatabase() {
    }

    private SQLiteDatabase getDb() {
        DatabaseHolder.getHelper().registerTable(LikeStore.table("hash_tags", "_id INTEGER PRIMARY KEY AUTOINCREMENT, hash_tag TEXT"));
        DatabaseHolder.getHelper().registerTable(LikeStore.table("hash_tag_message_links",
                "hash_tag_id INTEGER, message_id TEXT, UNIQUE (hash_tag_id, message_id)"));
        return DatabaseHolder.getHelper().getDatabase();
    }

    public SqlCursorLoader searchHashTags(final String search) {
        final QueryBuilder query = new QueryBuilder();
        // The tag text is aliased as _id because cursor-based list adapters need a column with
        // that name.
        query.setSql("SELECT hash_tag as _id FROM hash_tags WHERE hash_tag LIKE ?");
        // Prefix match: a search for "Foo" becomes the pattern "foo%", which matches "food" but
        // not "afoo".
        query.setArg(search.toLowerCase() + "%");
        return new SqlCursorLoader(Controller.getContext(), query, getDb());
    }

    public List<String> getTagsForMessage(String messageId) {
        final List<String> hashTags = new ArrayList<String>();
        final SQLiteDatabase db = getDb();
        final Cursor cursor = db.rawQuery("Select hash_tag from hash_tags join hash_tag_message_links on _id=hash_tag_id where message_id = ?", new String[]{messageId});
        while (cursor.moveToNext()) {
            hashTags.add(cursor.getString(0));
        }
        cursor.close();
        return hashTags;
    }

    public List<String> getMessagesForTag(String hashTag) {
        final List<String> messages = new ArrayList<String>();
        final SQLiteDatabase db = getDb();
        // The tag is lowercased to match how linkTagsToMessage stores it.
        final Cursor cursor = db.rawQuery("Select message_id from hash_tags join hash_tag_message_links on _id=hash_tag_id where hash_tag = ?", new String[]{hashTag.toLowerCase()});
        while (cursor.moveToNext()) {
            messages.add(cursor.getString(0));
        }
        cursor.close();
        return messages;
    }

    public void linkTagsToMessage(List<String> tags, String messageId) {
        final ContentValues contentValues = new ContentValues();
        for (int i = 0; i < tags.size(); i++) {
            contentValues.clear();
            final String tag = tags.get(i).toLowerCase();
            contentValues.put("hash_tag", tags.get(i).toLowerCase());
            // Looks for an existing row for the lowercased tag, so the same tag used again reuses
            // its _id.
            final Cursor cursor = getDb().query("hash_tags", new String[]{"_id"}, "hash_tag = ?", new String[]{tag}, null, null, null);
            long id;
            if (cursor.moveToFirst()) {
                id = cursor.getLong(0);
            } else {
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                id = getDb().insert("hash_tags", null, contentValues);
            }
            cursor.close();
            contentValues.clear();
            contentValues.put("hash_tag_id", id);
            contentValues.put("message_id", messageId);
            // The UNIQUE (hash_tag_id, message_id) constraint together with CONFLICT_IGNORE makes
            // linking the same tag to the same message twice do nothing.
            getDb().insertWithOnConflict("hash_tag_message_links", null, contentValues, SQLiteDatabase.CONFLICT_IGNORE);
        }
    }
}
