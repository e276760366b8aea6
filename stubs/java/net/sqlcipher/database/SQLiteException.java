/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteException (SQLCipher's native library can't
 * load on a JVM): what net.sqlcipher.database.SQLiteDatabase throws for an android.database.sqlite error.
 */
package net.sqlcipher.database;

public class SQLiteException extends net.sqlcipher.SQLException {
    public SQLiteException(String error) {
        super(error);
    }
}
