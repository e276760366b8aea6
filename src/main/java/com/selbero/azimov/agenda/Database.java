/*
 * Wraps one SQLCipher database handle and sends every query through it; many public methods are
 * aliases of one another. The scalar readers open a cursor, read column 0 of the first row, close
 * the cursor, and return a default when there is no row or the value is NULL. Whether a table or
 * column exists is cached in a concurrent map. execSQL empties that map, so later schema checks
 * ask SQLite again. The static cursor readers turn NULL columns into defaults and parse the stored
 * UTC date text.
 */
package com.selbero.azimov.agenda;

import android.database.Cursor;

import com.selbero.azimov.model.DatabaseProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

/**
 * The schedule database: queries over its SQLite handle, schema checks (tables and columns differ
 * between database versions) and cursor readers. Dates are stored as UTC "yyyy-MM-dd HH:mm:ss".
 */
public class Database {

    /**
     * Log tag for dates that fail to parse.
     */
    private static final String TAG = "Database";

    private final SQLiteDatabase database;

    /**
     * "table" and "table.column" -> present. No lock is held while the schema is queried: a thread inside a
     * transaction (the model reload's access update) may ask while another thread waits for that connection.
     */
    private final Map<String, Boolean> schema = new ConcurrentHashMap<>();

    /**
     * Keeps the handle it is given; this class never opens or closes it.
     */
    public Database(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * This and the five getters below all return the same handle.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SQLiteDatabase getReadableDatabase() {
        return database;
    }

    public SQLiteDatabase getReadableDb() {
        return database;
    }

    public SQLiteDatabase getSqlDatabase() {
        return database;
    }

    public SQLiteDatabase getSqliteDatabase() {
        return database;
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return database;
    }

    // ---- queries

    public Cursor query(QueryBuilder query) {
        // The builder's arguments are bound to its placeholders, not spliced into the SQL text.
        return database.rawQuery(query.getSql(), query.getArgs());
    }

    public Cursor runQuery(QueryBuilder query) {
        return query(query);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql) {
        // No bind arguments, so the SQL must contain no '?' placeholders.
        return database.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] args) {
        return database.rawQuery(sql, args);
    }

    public Cursor rawSelect(String sql) {
        return rawQuery(sql);
    }

    public void execSQL(String sql) {
        // The statement runs first. Then both table and column entries are dropped, so the next
        // tableExists or hasColumn call queries SQLite again.
        database.execSQL(sql);
        schema.clear(); // a statement may have created or dropped a table
    }

    /**
     * The caller owns the returned statement and its bindings.
     */
    public SQLiteStatement compileStatement(String sql) {
        return database.compileStatement(sql);
    }

    /**
     * The usual order is beginTransaction, then the work, then setTransactionSuccessful, then
     * endTransaction in a finally block; endTransaction without setTransactionSuccessful rolls the
     * work back.
     */
    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
    }

    public int countRows(String table) {
        // Identifiers can't be bound, so the table name goes into the SQL text as written;
        // readInteger closes the cursor.
        Integer count = readInteger(rawQuery("SELECT count(*) FROM " + table), null);
        return count != null ? count : 0;
    }

    /**
     * The first column of the first row of the query, or "" when there is none.
     */
    public String queryScalar(QueryBuilder query) {
        // Turns a missing row or NULL into "", unlike readString, which keeps null.
        String value = readText(query(query), null);
        return value != null ? value : "";
    }

    /**
     * The first column of the first row of the SQL, or null when there is none.
     */
    public String readString(String sql) {
        return readText(rawQuery(sql), null);
    }

    public Double readDouble(String sql) {
        try (Cursor cursor = rawQuery(sql)) {
            // The try block closes the cursor; getDouble gives null for a NULL value, so both "no
            // row" and NULL return null.
            return cursor.moveToFirst() ? getDouble(cursor, 0) : null;
        }
    }

    public String queryString(String table, String column, String selection, String[] args,
            String groupBy, String having, String orderBy, String defaultValue) {
        // Projects only the one column, so index 0 in readText is that column.
        return readText(query(table, new String[]{column}, selection, args, groupBy, having, orderBy),
                defaultValue);
    }

    public Integer queryInteger(String table, String column, String selection, String[] args,
            String groupBy, String having, String orderBy, Integer defaultValue) {
        return readInteger(query(table, new String[]{column}, selection, args, groupBy, having, orderBy),
                defaultValue);
    }

    public int queryInt(String table, String column, String selection, String[] args,
            String groupBy, String having, String orderBy, int defaultValue) {
        // Safe to unbox: queryInteger returns either a real int or the boxed non-null default,
        // e.g. no row with default 7 gives 7.
        return queryInteger(table, column, selection, args, groupBy, having, orderBy, defaultValue);
    }

    public long readLong(String table, String column, String selection, String[] args,
            String groupBy, String having, String orderBy, long defaultValue) {
        try (Cursor cursor = query(table, new String[]{column}, selection, args, groupBy, having, orderBy)) {
            // The NULL check comes first, because getLong would otherwise read NULL as 0 instead
            // of the default.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getLong(0) : defaultValue;
        }
    }

    public byte[] readBlob(String table, String column, String selection, String[] args,
            String groupBy, String having, String orderBy) {
        try (Cursor cursor = query(table, new String[]{column}, selection, args, groupBy, having, orderBy)) {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getBlob(0) : null;
        }
    }

    /**
     * Takes ownership of the cursor and closes it, so callers pass a freshly opened cursor and
     * must not use it afterwards.
     */
    private static String readText(Cursor cursor, String defaultValue) {
        try (Cursor c = cursor) {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : defaultValue;
        }
    }

    private static Integer readInteger(Cursor cursor, Integer defaultValue) {
        try (Cursor c = cursor) {
            return c.moveToFirst() && !c.isNull(0) ? c.getInt(0) : defaultValue;
        }
    }

    // ---- schema

    public static boolean tableExists(Database db, String table) {
        // A null database returns false without touching any cache.
        if (db == null) {
            return false;
        }
        // Table keys have no '.', while column keys are "table.column", so the two kinds never
        // collide in the shared map.
        Boolean known = db.schema.get(table);
        if (known == null) {
            // Views count as tables here; the name is bound as an argument.
            try (Cursor cursor = db.rawQuery(
                    "SELECT 1 FROM sqlite_master WHERE type IN ('table', 'view') AND name = ?",
                    new String[]{table})) {
                known = cursor.moveToFirst();
            }
            // Both true and false are cached until execSQL clears the map. Two threads may both
            // miss, query and put; they store the same answer.
            db.schema.put(table, known);
        }
        return known;
    }

    public static boolean hasTable(Database db, String table) {
        return tableExists(db, table);
    }

    /**
     * Whether the table has the column ("column" or "table.column").
     */
    public static boolean hasColumn(Database db, String table, String column) {
        if (db == null) {
            return false;
        }
        // Keeps the part after the last '.': "events.start" becomes "start", cached under
        // "events.start" whichever form was passed.
        String name = column.substring(column.lastIndexOf('.') + 1);
        String key = table + "." + name;
        Boolean known = db.schema.get(key);
        if (known == null) {
            known = false;
            // The table name is spliced in as written. A table that doesn't exist yields no rows,
            // so the answer is false and that is cached.
            try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")")) {
                // Each table_info row describes one column, and its "name" field holds the column
                // name.
                int nameIndex = cursor.getColumnIndex("name");
                // Stops at the first match; the comparison ignores case, so "Start" matches a
                // column named "start".
                while (!known && cursor.moveToNext()) {
                    known = name.equalsIgnoreCase(cursor.getString(nameIndex));
                }
            }
            db.schema.put(key, known);
        }
        return known;
    }

    public static boolean hasColumn(String table, String column) {
        // Checks against the database that DatabaseProvider returns; if that is null, the answer
        // is false.
        return hasColumn(DatabaseProvider.getDatabase(), table, column);
    }

    public static boolean columnExists(Database db, String table, String column) {
        return hasColumn(db, table, column);
    }

    public static boolean columnExists(String table, String column) {
        return hasColumn(table, column);
    }

    /**
     * A select-list item: the expression when the table has the column, else the default value
     * under the column's name.
     */
    public static String columnOrDefault(String table, String column, String defaultValue, String expression) {
        // For example, columnOrDefault("events", "color", "0", "e.color") gives "e.color" when the
        // column exists, else "0 AS color", so the result row keeps the same shape.
        return hasColumn(table, column) ? expression : defaultValue + " AS " + column;
    }

    public static String selectColumnOrDefault(String table, String column, String defaultValue, String expression) {
        return columnOrDefault(table, column, defaultValue, expression);
    }

    /**
     * "?,?,?" for count placeholders.
     */
    public static String buildPlaceholders(int count) {
        // A count of 3 gives "?,?,?"; 0 or a negative count gives "".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    // ---- cursor readers

    private static SimpleDateFormat dateFormat() {
        // Builds a new formatter on each call because SimpleDateFormat instances are not
        // thread-safe, so none is shared.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // UTC keeps the stored text the same whatever the device's time zone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String formatDate(Date date) {
        return dateFormat().format(date);
    }

    /**
     * The stored date of the column, or null when it is empty or not a date.
     */
    public static Date getDate(Cursor cursor, int index) {
        // NULL and "" both come back as null.
        String value = cursor.isNull(index) ? null : cursor.getString(index);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return dateFormat().parse(value);
        } catch (ParseException e) {
            // Bad text is only logged, and the caller gets null as for an empty column.
            LogUtil.logVerbose(TAG, "Not a date: " + value);
            return null;
        }
    }

    public static Date getDateColumn(Cursor cursor, int index) {
        return getDate(cursor, index);
    }

    public static Date readDate(Cursor cursor, int index) {
        return getDate(cursor, index);
    }

    public static Double getDouble(Cursor cursor, int index) {
        // Null rather than 0.0, so a missing value can be told apart from zero.
        return cursor.isNull(index) ? null : cursor.getDouble(index);
    }

    public static Double getDoubleColumn(Cursor cursor, int index) {
        return getDouble(cursor, index);
    }

    public static Double getDoubleOrNull(Cursor cursor, int index) {
        return getDouble(cursor, index);
    }

    public static int getInt(Cursor cursor, int index) {
        // NULL reads as 0, so NULL and a stored 0 look the same to callers.
        return cursor.isNull(index) ? 0 : cursor.getInt(index);
    }

    public static String getString(Cursor cursor, int index, String defaultValue) {
        // Only NULL gives the default; an empty string is returned as it is.
        return cursor.isNull(index) ? defaultValue : cursor.getString(index);
    }

    public static String getStringColumn(Cursor cursor, int index, String defaultValue) {
        return getString(cursor, index, defaultValue);
    }

    public static String getStringOrDefault(Cursor cursor, int index, String defaultValue) {
        return getString(cursor, index, defaultValue);
    }
}
