/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabase: SQLCipher's native library is an Android
 * build that can't load on a JVM, so every call is handed on to android.database.sqlite (Robolectric's
 * SQLite) and its errors come out as SQLCipher's exceptions. Files are plain SQLite: the key is not
 * applied. Only the members the app calls, and SupportSQLiteDatabase, which SQLCipher's class implements
 * and sqldelight's AndroidSqliteDriver drives.
 */
package net.sqlcipher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Pair;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;
import net.sqlcipher.Cursor;
import net.sqlcipher.SQLException;

public class SQLiteDatabase implements SupportSQLiteDatabase {
    public static final int OPEN_READWRITE = android.database.sqlite.SQLiteDatabase.OPEN_READWRITE;
    public static final int CONFLICT_IGNORE = android.database.sqlite.SQLiteDatabase.CONFLICT_IGNORE;
    public static final int CONFLICT_REPLACE = android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE;

    final android.database.sqlite.SQLiteDatabase db;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
        this.db = db;
    }

    /** SQLCipher loads its native library here; Robolectric's SQLite needs nothing loaded. */
    public static void loadLibs(Context context) {
    }

    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags) {
        return openDatabase(path, password, factory, flags, null);
    }

    /**
     * The password is not used, so the file opens as plain SQLite. The hook's preKey and postKey
     * run one right after the other, whereas SQLCipher applies the key between them.
     */
    public static SQLiteDatabase openDatabase(String path, String password, CursorFactory factory, int flags,
            SQLiteDatabaseHook hook) {
        SQLiteDatabase database = new SQLiteDatabase(
                call(() -> android.database.sqlite.SQLiteDatabase.openDatabase(path, factory, flags)));
        if (hook != null) {
            hook.preKey(database);
            hook.postKey(database);
        }
        return database;
    }

    /** Runs a call on android.database.sqlite, turning its errors into SQLCipher's. */
    static <T> T call(Supplier<T> call) {
        try {
            return call.get();
        } catch (android.database.sqlite.SQLiteException e) {
            throw (SQLiteException) new SQLiteException(e.getMessage()).initCause(e);
        } catch (android.database.SQLException e) {
            throw (SQLException) new SQLException(e.getMessage()).initCause(e);
        }
    }

    private static void run(Runnable call) {
        call(() -> {
            call.run();
            return null;
        });
    }

    private static final class CipherCursor extends CursorWrapper implements Cursor {
        CipherCursor(android.database.Cursor cursor) {
            super(cursor);
        }
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return call(() -> new CipherCursor(db.rawQuery(sql, selectionArgs)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        return call(() -> new CipherCursor(db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy)));
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy, String limit) {
        return call(() -> new CipherCursor(
                db.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)));
    }

    public Cursor query(boolean distinct, String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, String limit) {
        return call(() -> new CipherCursor(
                db.query(distinct, table, columns, selection, selectionArgs, groupBy, having, orderBy, limit)));
    }

    /**
     * This stub always returns false, unlike SQLCipher, which reports whether a thread other than
     * the caller holds the database lock.
     */
    public boolean isDbLockedByOtherThreads() {
        return false;
    }

    @Override
    public android.database.Cursor query(String sql) {
        return query(new SimpleSQLiteQuery(sql));
    }

    @Override
    public android.database.Cursor query(String sql, Object[] bindArgs) {
        return query(new SimpleSQLiteQuery(sql, bindArgs));
    }

    @Override
    public android.database.Cursor query(SupportSQLiteQuery query) {
        return query(query, null);
    }

    @Override
    public android.database.Cursor query(SupportSQLiteQuery query, CancellationSignal signal) {
        return call(() -> db.rawQueryWithFactory((database, driver, table, program) -> {
            query.bindTo(new SQLiteStatement(program));
            return new SQLiteCursor(driver, table, program);
        }, query.getSql(), new String[0], null, signal));
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        return db.insert(table, nullColumnHack, values);
    }

    public long insertOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> db.insertOrThrow(table, nullColumnHack, values));
    }

    public long insertWithOnConflict(String table, String nullColumnHack, ContentValues values, int conflictAlgorithm) {
        return call(() -> db.insertWithOnConflict(table, nullColumnHack, values, conflictAlgorithm));
    }

    @Override
    public long insert(String table, int conflictAlgorithm, ContentValues values) {
        return insertWithOnConflict(table, null, values, conflictAlgorithm);
    }

    public long replace(String table, String nullColumnHack, ContentValues values) {
        return db.replace(table, nullColumnHack, values);
    }

    public long replaceOrThrow(String table, String nullColumnHack, ContentValues values) {
        return call(() -> db.replaceOrThrow(table, nullColumnHack, values));
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return call(() -> db.update(table, values, whereClause, whereArgs));
    }

    public int updateWithOnConflict(String table, ContentValues values, String whereClause, String[] whereArgs,
            int conflictAlgorithm) {
        return call(() -> db.updateWithOnConflict(table, values, whereClause, whereArgs, conflictAlgorithm));
    }

    @Override
    public int update(String table, int conflictAlgorithm, ContentValues values, String whereClause,
            Object[] whereArgs) {
        // Each argument becomes its toString() text and is bound as a string, so an Integer 5 is
        // bound as "5"; SQLCipher binds each argument by its own type.
        String[] args = whereArgs == null ? null : new String[whereArgs.length];
        for (int i = 0; args != null && i < args.length; i++) {
            args[i] = whereArgs[i] == null ? null : whereArgs[i].toString();
        }
        return updateWithOnConflict(table, values, whereClause, args, conflictAlgorithm);
    }

    @Override
    public int delete(String table, String whereClause, Object[] whereArgs) {
        SQLiteStatement statement = compileStatement(
                "DELETE FROM " + table + (TextUtils.isEmpty(whereClause) ? "" : " WHERE " + whereClause));
        try {
            SimpleSQLiteQuery.bind(statement, whereArgs);
            return statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
    }

    @Override
    public void execSQL(String sql) {
        run(() -> db.execSQL(sql));
    }

    @Override
    public void execSQL(String sql, Object[] bindArgs) {
        run(() -> db.execSQL(sql, bindArgs));
    }

    /** SQLCipher runs this without preparing it (for its PRAGMAs); plain SQLite runs it as one statement. */
    public void rawExecSQL(String sql) {
        execSQL(sql);
    }

    @Override
    public SQLiteStatement compileStatement(String sql) {
        return new SQLiteStatement(call(() -> db.compileStatement(sql)));
    }

    @Override public void beginTransaction() { run(db::beginTransaction); }
    @Override public void beginTransactionNonExclusive() { run(db::beginTransactionNonExclusive); }
    @Override public void beginTransactionWithListener(SQLiteTransactionListener l) { run(() -> db.beginTransactionWithListener(l)); }
    @Override public void beginTransactionWithListenerNonExclusive(SQLiteTransactionListener l) { run(() -> db.beginTransactionWithListenerNonExclusive(l)); }
    @Override public void endTransaction() { run(db::endTransaction); }
    @Override public void setTransactionSuccessful() { run(db::setTransactionSuccessful); }
    /**
     * This call and the ones below reach android.database.sqlite without call(), so any error they
     * raise stays an android.database exception rather than one of SQLCipher's.
     */
    @Override public boolean inTransaction() { return db.inTransaction(); }
    @Override public boolean isDbLockedByCurrentThread() { return db.isDbLockedByCurrentThread(); }
    @Override public boolean yieldIfContendedSafely() { return db.yieldIfContendedSafely(); }
    @Override public boolean yieldIfContendedSafely(long sleepAfterYieldDelay) { return db.yieldIfContendedSafely(sleepAfterYieldDelay); }
    @Override public int getVersion() { return db.getVersion(); }
    @Override public void setVersion(int version) { db.setVersion(version); }
    @Override public long getMaximumSize() { return db.getMaximumSize(); }
    @Override public long setMaximumSize(long numBytes) { return db.setMaximumSize(numBytes); }
    @Override public long getPageSize() { return db.getPageSize(); }
    @Override public void setPageSize(long numBytes) { db.setPageSize(numBytes); }
    @Override public boolean isReadOnly() { return db.isReadOnly(); }
    @Override public boolean isOpen() { return db.isOpen(); }
    @Override public boolean needUpgrade(int newVersion) { return db.needUpgrade(newVersion); }
    @Override public String getPath() { return db.getPath(); }
    @Override public void setLocale(Locale locale) { db.setLocale(locale); }
    @Override public void setMaxSqlCacheSize(int cacheSize) { db.setMaxSqlCacheSize(cacheSize); }
    @Override public void setForeignKeyConstraintsEnabled(boolean enable) { db.setForeignKeyConstraintsEnabled(enable); }
    @Override public boolean enableWriteAheadLogging() { return db.enableWriteAheadLogging(); }
    @Override public void disableWriteAheadLogging() { db.disableWriteAheadLogging(); }
    @Override public boolean isWriteAheadLoggingEnabled() { return db.isWriteAheadLoggingEnabled(); }
    @Override public List<Pair<String, String>> getAttachedDbs() { return db.getAttachedDbs(); }
    @Override public boolean isDatabaseIntegrityOk() { return db.isDatabaseIntegrityOk(); }
    @Override public void close() { db.close(); }
}
