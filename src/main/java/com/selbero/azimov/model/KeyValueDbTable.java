/*
 * Reads one value by key from a table of a SQLCipher database, using the default column when the
 * value column holds SQL NULL. String and blob reads share one lookup, and a key with no row
 * raises KeyNotFoundException.
 */
package com.selbero.azimov.model;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * A key/value table of the schedule database (Settings reads settings_kv): a key's value, or its
 * default value where the value is null.
 */
public class KeyValueDbTable {

    /** No row holds the key. */
    public static class KeyNotFoundException extends Exception {
        public KeyNotFoundException(String key) {
            super("Key not found: " + key);
        }
    }

    private final SQLiteDatabase database;
    private final String table;
    private final String keyColumn;
    private final String valueColumn;
    private final String defaultColumn;

    public KeyValueDbTable(SQLiteDatabase database, String table, String keyColumn, String valueColumn,
            String defaultColumn) {
        this.database = database;
        this.table = table;
        this.keyColumn = keyColumn;
        this.valueColumn = valueColumn;
        this.defaultColumn = defaultColumn;
    }

    public boolean isOpen() {
        return database != null && database.isOpen();
    }

    /**
     * The returned cursor sits on the first matching row, with the value at index 0 and the
     * default at index 1; the caller must close it. On a miss it closes the cursor itself before
     * throwing. If several rows share the key, only the first one returned is read.
     */
    private Cursor find(String key) throws KeyNotFoundException {
        Cursor cursor = database.query(table, new String[] { valueColumn, defaultColumn }, keyColumn + " = ?",
                new String[] { key }, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            throw new KeyNotFoundException(key);
        }
        return cursor;
    }

    public String getString(String key) throws KeyNotFoundException {
        try (Cursor cursor = find(key)) {
            // Index 1, the default, is read only when the value is NULL; an empty string is not
            // NULL and is returned as it is.
            return cursor.getString(cursor.isNull(0) ? 1 : 0);
        }
    }

    public byte[] getBytes(String key) throws KeyNotFoundException {
        try (Cursor cursor = find(key)) {
            return cursor.getBlob(cursor.isNull(0) ? 1 : 0);
        }
    }
}
