/*
 * A SQLCipher database that holds user-placed map locations (label, latitude, longitude, icon),
 * plus an image ratings table that onCreate and onUpgrade create but that no method here reads or
 * writes. open must run before any other call, because dbHelper stays null until open sets it.
 * Each method asks the helper for a readable or writable database. The write methods close that
 * database before returning, while the query methods leave it open. onUpgrade uses
 * DATABASE_VERSION to decide which schema steps to apply to older files.
 */
package com.selbero.azimov.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.agenda.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

@Deprecated
public class PersistentStorage {
    private static final String DATABASE_NAME = "persistentstorage.db";
    private static final String USER_LOCATIONS_TABLE_NAME = "UserLocations";
    private static final String IMAGE_RATINGS_TABLE_NAME = "ImageRatings";
    /**
     * Raising this number makes the helper call onUpgrade with the old number for existing files.
     */
    private static final int DATABASE_VERSION = 18;
    private DatabaseHelper dbHelper;

    private SQLiteDatabase openWriteDatabase() {
        return dbHelper.getWritableDatabase("");
    }

    private SQLiteDatabase openReadDatabase() {
        return dbHelper.getReadableDatabase("");
    }

    /**
     * Any earlier helper is closed first. The SQLCipher native libraries must be loaded before the
     * helper is built and a database is opened.
     */
    public void open(final Context context) {
        close();

        SQLiteDatabase.loadLibs(context);

        dbHelper = new DatabaseHelper(context);
    }

    public void close() {
        if (dbHelper != null) {
            dbHelper.close();
        }
    }

    /**
     * The caller owns the returned cursor and must close it; the database stays open because the
     * cursor still reads from it. Column indexes are 0 for _id through 4 for icon, as listed
     * below.
     */
    public Cursor queryUserLocations() {
        LogUtil.logVerbose("PersistentStorage", "quering for custom pins");

        final SQLiteDatabase db = openReadDatabase();
        return db.query(USER_LOCATIONS_TABLE_NAME, new String[]{
                "_id", // 0
                "label", // 1
                "latitude", // 2
                "longitude", // 3
                "icon", // 4
        }, null, null, null, null, null);
    }

    /**
     * Returns the row id of the new location, or -1 if the insert fails.
     */
    public long addUserLocation(final String label,
            final String latitude,
            final String longitude,
            final String icon) {

        LogUtil.logVerbose("PersistentStorage", "inserting custom pin into db");

        final SQLiteDatabase db = openWriteDatabase();
        final ContentValues initialValues = new ContentValues();
        initialValues.put("label", label);
        initialValues.put("latitude", latitude);
        initialValues.put("longitude", longitude);
        initialValues.put("icon", icon);
        final long result = db.insert(USER_LOCATIONS_TABLE_NAME, null, initialValues);
        db.close();
        return result;
    }

    public void removeUserLocation(final long id) {
        LogUtil.logVerbose("PersistentStorage", "removing a custom pin");
        final SQLiteDatabase db = openWriteDatabase();
        // The id is a long joined into the WHERE clause, so the clause can only hold a number; no
        // rows are removed when the id does not exist.
        db.delete(USER_LOCATIONS_TABLE_NAME, "_id=" + id, null);
        db.close();
    }

    public void updateUserLocationLabel(final long id, final String label) {
        final SQLiteDatabase db = openWriteDatabase();
        final ContentValues initialValues = new ContentValues();
        initialValues.put("label", label);
        // If no row has this id, nothing changes.
        db.update(USER_LOCATIONS_TABLE_NAME, initialValues, "_id=?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Returns null when no row has this id.
     */
    public String getUserLocationLabel(final long id) {
        final SQLiteDatabase db = openReadDatabase();

        final Cursor c = db.query(USER_LOCATIONS_TABLE_NAME,
                new String[]{"label"},
                "_id=" + id,
                null,
                null,
                null,
                null);

        String label = null;

        if(c != null) {
            if (c.moveToFirst()) {
                label = c.getString(0);
            }
            c.close();
        }

        return label;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            // A fresh install gets both tables at the current schema here, and onUpgrade does not
            // run for it.
            db.execSQL("CREATE TABLE " + USER_LOCATIONS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "label TEXT,"
                    + "latitude INTEGER,"
                    + "longitude INTEGER,"
                    + "icon TEXT"
                    + ");");

            db.execSQL("CREATE TABLE " + IMAGE_RATINGS_TABLE_NAME + " ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "imageId TEXT,"
                    + "rating INTEGER"
                    + ");");
        }

        /**
         * Each block runs when oldVersion is below its threshold. A file at version 1 gets the
         * ratings table and the drops; a file at version 5 gets only the drops.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            if (oldVersion < 2) {
                db.execSQL("CREATE TABLE " + IMAGE_RATINGS_TABLE_NAME + " ("
                        + "_id INTEGER PRIMARY KEY,"
                        + "imageId TEXT,"
                        + "rating INTEGER"
                        + ");");
            }

            // IF EXISTS makes each drop a no-op when that table was never created in this file.
            if (oldVersion < 18) {
                db.execSQL("DROP TABLE IF EXISTS pid_category");
                db.execSQL("DROP TABLE IF EXISTS cache_record");
                db.execSQL("DROP TABLE IF EXISTS pid");
            }
        }
    }
}
