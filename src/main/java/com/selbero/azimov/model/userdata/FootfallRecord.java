/*
 * Holds the values of one beacon dwell and writes them as a row of a footfall table in the
 * user-data database.
 */
package com.selbero.azimov.model.userdata;

import android.content.ContentValues;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * One beacon dwell at a located item (DefaultBeaconController's footfall tracking), saved in the
 * user-data database.
 */
public class FootfallRecord extends DatabaseHelper {

    private final double latitude;
    private final double longitude;
    private final int itemId;
    private final int strength;
    private final String deviceId;
    private final long time;

    public FootfallRecord(double latitude, double longitude, int itemId, int strength, String deviceId, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.itemId = itemId;
        this.strength = strength;
        this.deviceId = deviceId;
        this.time = time;
    }

    public void save() {
        SQLiteDatabase db = getWritableDatabase();
        // IF NOT EXISTS lets the first save create the table without registering it with
        // DatabaseHolder; later saves leave the existing table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS footfall (_id INTEGER PRIMARY KEY AUTOINCREMENT, latitude REAL,"
                + " longitude REAL, item_id INTEGER, strength INTEGER, device TEXT, time INTEGER)");
        ContentValues values = new ContentValues();
        values.put("latitude", latitude);
        values.put("longitude", longitude);
        values.put("item_id", itemId);
        values.put("strength", strength);
        values.put("device", deviceId);
        values.put("time", time);
        db.insert("footfall", null, values);
    }

    @Override
    public String toString() {
        // Puts every field on one line, with the position written as latitude,longitude.
        return "FootfallRecord{" + latitude + "," + longitude + " item=" + itemId + " strength=" + strength
                + " device=" + deviceId + " time=" + time + "}";
    }
}
