/*
 * Stand-in for SQLCipher's net.sqlcipher.SQLException (SQLCipher's native library can't load on a JVM):
 * what net.sqlcipher.database.SQLiteDatabase throws for an SQL error of android.database.sqlite.
 */
package net.sqlcipher;

public class SQLException extends RuntimeException {
    public SQLException(String error) {
        super(error);
    }
}
