/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteDatabaseHook (SQLCipher's native library can't
 * load on a JVM): called around keying; here both run once the plain SQLite file is open.
 */
package net.sqlcipher.database;

public interface SQLiteDatabaseHook {
    void preKey(SQLiteDatabase database);

    void postKey(SQLiteDatabase database);
}
