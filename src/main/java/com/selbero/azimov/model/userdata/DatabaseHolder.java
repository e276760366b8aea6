/*
 * Owns the single helper that opens the user-data database and creates its built-in tables on
 * first open. Feature tables reach it through addTable or registerTable, and both of them call
 * ensure. ensure checks each table name once per process, looks up the stored version in
 * table_versions, creates or upgrades the table inside one transaction and records the version.
 * getInstance takes its context from Controller's application context.
 */
package com.selbero.azimov.model.userdata;

import android.content.Context;
import android.database.Cursor;

import com.selbero.azimov.Controller;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

/**
 * The user-data database (userdata.db). Its own tables, the favourites of each kind and the direct
 * messages (rows scoped by pid, the profile id), ship with the app; features add theirs as a
 * {@link Table} or {@link TableSchema}, created once and upgraded when their version grows
 * (versions kept in table_versions).
 */
public final class DatabaseHolder {

    /**
     * Left without its closing parenthesis: each CREATE statement in onCreate appends its own
     * UNIQUE clause and then closes the column list.
     */
    private static final String FAVORITE_COLUMNS = " (_id INTEGER PRIMARY KEY AUTOINCREMENT, serial INTEGER,"
            + " pid TEXT, active INTEGER, timestamp INTEGER, synchronised INTEGER, synchronised_ext INTEGER";

    private static DatabaseHolder instance;

    private final SQLiteOpenHelper helper;
    private final Set<String> ensuredTables = new HashSet<>();

    private DatabaseHolder(Context context) {
        helper = new SQLiteOpenHelper(context, "userdata.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String table : new String[] { "AttendeeFavorites", "VenueFavorites", "EventTypeFavorites",
                        "IndexFavorites" }) {
                    // UNIQUE (serial, pid) allows one row per item and profile in each favourites
                    // table.
                    db.execSQL("CREATE TABLE " + table + FAVORITE_COLUMNS + ", UNIQUE (serial, pid))");
                }
                db.execSQL("CREATE TABLE EventFavorites" + FAVORITE_COLUMNS
                        + ", reminder TEXT, title TEXT, subtitle TEXT, calendar_id INTEGER, calendar_event_id INTEGER, UNIQUE (serial, pid))");
                // read defaults to 0 (unread): received messages are inserted without it.
                db.execSQL("CREATE TABLE DirectMessages (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " other_attendee_serial INTEGER, sent INTEGER, read INTEGER DEFAULT 0, message TEXT,"
                        + " timestamp INTEGER, synchronised INTEGER, pid TEXT, uuid TEXT UNIQUE)");
                // Created with the built-in tables because ensure reads and writes it for every
                // feature table.
                db.execSQL("CREATE TABLE table_versions (name TEXT PRIMARY KEY, version INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * Builds the one instance lazily; the method is synchronized, so concurrent first calls share
     * the same instance.
     */
    public static synchronized DatabaseHolder getInstance() {
        if (instance == null) {
            instance = new DatabaseHolder(Controller.getAppContext());
        }
        return instance;
    }

    public static DatabaseHolder getHelper() {
        return getInstance();
    }

    /** Opens the database (creating it on first run). */
    public static void initialize() {
        getInstance().getDatabase();
    }

    public synchronized SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase("");
    }

    public SQLiteDatabase openDatabase() {
        return getDatabase();
    }

    public synchronized void close() {
        helper.close();
    }

    public void addTable(Table table) {
        ensure(table.getTableName(), table.getSchemaVersion(), table.getCreateTableSql(), table::upgradeSql);
    }

    public void ensureTable(Table table) {
        addTable(table);
    }

    public void registerTable(TableSchema table) {
        ensure(table.tableName(), table.version(), table.createSql(), table::upgradeSql);
    }

    private synchronized void ensure(String name, int version, String createSql, IntFunction<List<String>> upgrade) {
        // Set.add returns false for a name already seen, so later calls for the same table skip
        // the database work entirely.
        if (!ensuredTables.add(name)) {
            return;
        }
        SQLiteDatabase db = getDatabase();
        Integer stored = null;
        try (Cursor cursor = db.rawQuery("SELECT version FROM table_versions WHERE name = ?", new String[] { name })) {
            if (cursor.moveToFirst()) {
                stored = cursor.getInt(0);
            }
        }
        // The creation or upgrade and the version row commit together. If any statement throws,
        // endTransaction rolls all of them back and no version is recorded.
        db.beginTransaction();
        try {
            if (stored == null) {
                db.execSQL(createSql);
            } else if (stored < version) {
                List<String> statements = upgrade.apply(stored);
                for (String statement : statements == null ? List.<String>of() : statements) {
                    db.execSQL(statement);
                }
            }
            // Runs in every case and sets the stored version to the one passed in.
            db.execSQL("INSERT OR REPLACE INTO table_versions (name, version) VALUES (?, ?)", new Object[] { name, version });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
