/*
 * Stores social comments in the social_comment table of the shared encrypted database and converts
 * rows to and from ContentItem objects. Every public method first calls getDb(), which registers
 * the table schema with the shared helper and then returns its database. New or refreshed comments
 * come in through insertComment or insertAll. getCommentsForParent reads the visible comments
 * under one parent. getUnsyncedComments and markSynced let a sync step find local rows that are
 * not yet uploaded and flag each one once it has been sent.
 */
package com.selbero.azimov.database;

import android.content.ContentValues;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.LikeStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.userdata.DatabaseHolder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sqlcipher.Cursor;
import net.sqlcipher.database.SQLiteDatabase;

public class CommentDatabase {

    /**
     * The order here is the projection order for every query, and readComment reads by position,
     * so index 0 must stay uuid, 4 attendee_id and 8 visible; reordering this array silently swaps
     * fields.
     */
    private static final String columns[] = new String[]{"uuid", "parent_uuid", "message", "status", "attendee_id", "anonymous", "date", "synced", "visible"};

    /**
     * Rebuilds a ContentItem from the current cursor row; integer flag columns count as true only
     * when they hold exactly 1, so 0, NULL or 2 all read as false.
     */
    private ContentItem readComment(List<ContentItem> comments, Cursor cursor) {
        final String uuid = cursor.getString(0);
        final String message = cursor.getString(2);
        final String status = cursor.getString(3);
        final long typeId = cursor.getLong(4);
        final boolean anon = cursor.getInt(5) == 1;
        // The date text is parsed back with the same DateUtil UTC format that toValues writes
        // with.
        final Date date = DateUtil.parseUtcDateTime(cursor.getString(6));
        final boolean synced = cursor.getInt(7) == 1;
        final String identifier = cursor.getString(1);
        final boolean visible = cursor.getInt(8) == 1;
        final ContentItem comment = new ContentItem(uuid, message, status, new Attendee(typeId), anon, date, synced, identifier, visible);
        return comment;
    }

    /**
     * Maps ContentItem fields onto columns: name is the uuid, url the message, url2 the status,
     * starred the anonymous flag, enabled the synced flag and deletable the visible flag.
     */
    private ContentValues toValues(ContentItem comment, String identifer) {
        final ContentValues values = new ContentValues();
        values.put("uuid", comment.getName());
        values.put("parent_uuid", identifer);
        values.put("message", comment.getUrl());
        values.put("status", comment.getUrl2());
        values.put("attendee_id", comment.getTypeId());
        values.put("anonymous", comment.isStarred() ? 1 : 0);
        values.put("date", DateUtil.formatUtcDateTime(comment.getDate()));
        values.put("synced", comment.isEnabled() ? 1 : 0);
        values.put("parent_uuid", comment.getIdentifier());
        values.put("visible", comment.isDeletable() ? 1 : 0);
        return values;
    }

    /**
     * Registers the social_comment schema on every call, so no caller has to set up the table
     * before using this class.
     */
    private SQLiteDatabase getDb() {
        DatabaseHolder.getHelper().registerTable(LikeStore.table("social_comment", "uuid TEXT PRIMARY KEY, parent_uuid TEXT,"
                + " message TEXT, status TEXT, attendee_id INTEGER, anonymous INTEGER, date TEXT, synced INTEGER, visible INTEGER"));
        return DatabaseHolder.getHelper().getDatabase();
    }

    public List<ContentItem> getCommentsForParent(String identifier) {
        final List<ContentItem> comments = new ArrayList<ContentItem>();
        final SQLiteDatabase db = getDb();
        final Cursor cursor = db.query(
                "social_comment",
                CommentDatabase.columns,
                "parent_uuid = ? AND visible = ?",
                new String[]{identifier, "1"},
                null,
                null,
                "date"
        );

        while (cursor.moveToNext()) {
            comments.add(readComment(comments, cursor));
        }
        cursor.close();

        return comments;
    }


    public List<ContentItem> getUnsyncedComments() {
        final List<ContentItem> comments = new ArrayList<>();
        final SQLiteDatabase db = getDb();
        final Cursor cursor = db.query(
                "social_comment",
                CommentDatabase.columns,
                "synced = ?",
                new String[]{"0"},
                null,
                null,
                null
        );

        while (cursor.moveToNext()) {
            comments.add(readComment(comments, cursor));
        }
        cursor.close();

        return comments;
    }

    public void markSynced(final String uuid) {
        final ContentValues values = new ContentValues();
        values.put("synced", 1);
        // An unknown uuid matches no row, so the update changes nothing and raises no error.
        getDb().update("social_comment", values, "uuid = ?", new String[]{uuid});
    }

    public void insertComment(ContentItem comment, String identifer) {
        final ContentValues values = toValues(comment, identifer);
        // uuid is the primary key, so inserting a comment whose uuid already exists replaces the
        // whole stored row instead of failing.
        getDb().insertWithOnConflict("social_comment", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void insertAll(Message2 data) {
        for (int i = 0; i < data.size(); i++) {
            ContentItem comment = data.get(i);
            // Null entries in the batch are skipped; all the others are stored under the batch's
            // parent uuid.
            if (comment != null) {
                insertComment(comment, data.getParentUuid());
            }
        }
    }
}
