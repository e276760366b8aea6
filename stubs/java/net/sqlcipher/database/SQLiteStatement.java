/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement (SQLCipher's native library can't load
 * on a JVM): hands on to an android.database.sqlite statement (Robolectric's SQLite); also binds the
 * arguments of a SupportSQLiteQuery.
 */
package net.sqlcipher.database;

import android.database.sqlite.SQLiteProgram;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Unlike SQLCipher's statement, which extends its SQLiteProgram, this one only wraps an Android
 * SQLiteProgram, so it has just the members declared here.
 */
public class SQLiteStatement implements SupportSQLiteStatement {
    private final SQLiteProgram program;

    SQLiteStatement(SQLiteProgram program) {
        this.program = program;
    }

    private android.database.sqlite.SQLiteStatement statement() {
        return (android.database.sqlite.SQLiteStatement) program;
    }

    @Override public void bindNull(int index) { program.bindNull(index); }
    @Override public void bindLong(int index, long value) { program.bindLong(index, value); }
    @Override public void bindDouble(int index, double value) { program.bindDouble(index, value); }
    @Override public void bindString(int index, String value) { program.bindString(index, value); }
    @Override public void bindBlob(int index, byte[] value) { program.bindBlob(index, value); }
    @Override public void clearBindings() { program.clearBindings(); }
    @Override public void close() { program.close(); }

    @Override public void execute() { SQLiteDatabase.call(() -> { statement().execute(); return null; }); }
    @Override public int executeUpdateDelete() { return SQLiteDatabase.call(statement()::executeUpdateDelete); }
    @Override public long executeInsert() { return SQLiteDatabase.call(statement()::executeInsert); }
    @Override public long simpleQueryForLong() { return SQLiteDatabase.call(statement()::simpleQueryForLong); }
    @Override public String simpleQueryForString() { return SQLiteDatabase.call(statement()::simpleQueryForString); }
}
