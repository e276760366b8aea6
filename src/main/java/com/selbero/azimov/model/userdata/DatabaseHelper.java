package com.selbero.azimov.model.userdata;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Base of the user-data tables (favourites, direct messages): their database is DatabaseHolder's.
 */
public class DatabaseHelper {

    public static SQLiteDatabase getDatabase() {
        return DatabaseHolder.getInstance().getDatabase();
    }

    public static SQLiteDatabase getWritableDatabase() {
        return getDatabase();
    }
}
