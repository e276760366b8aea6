package com.selbero.azimov.model;

import android.content.ContentValues;

import com.selbero.azimov.model.userdata.DatabaseHelper;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONObject;

/**
 * One auxiliary data extension of an attendee (AuxAttendeeSyncApi), stored in the aux_attendee_data
 * table of the user-data database with the columns of data_extensions, where Attendee reads it.
 */
public class AttendeeDataItem {

    static final String TABLE = "aux_attendee_data";

    private final String userId;
    private final String key;
    private final JSONObject data;

    public AttendeeDataItem(String userId, String key, JSONObject data) {
        this.userId = userId;
        this.key = key;
        this.data = data;
    }

    static SQLiteDatabase database() {
        SQLiteDatabase db = DatabaseHelper.getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, key TEXT,"
                + " value TEXT, title TEXT, subtitle TEXT, link TEXT, picture_url TEXT, sort_order INTEGER,"
                + " table_name TEXT, serial_ref TEXT, serial INTEGER)");
        return db;
    }

    public void save() {
        ContentValues values = new ContentValues();
        values.put("key", key);
        for (String column : new String[] { "value", "title", "subtitle", "link", "picture_url" }) {
            values.put(column, data.optString(column, null));
        }
        values.put("sort_order", data.optInt("sort_order"));
        values.put("serial", data.optLong("serial"));
        // attendee rows: the type code Attendee queries with, and the attendee's serial
        values.put("table_name", "a");
        values.put("serial_ref", userId);
        database().insert(TABLE, null, values);
    }
}
