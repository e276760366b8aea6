/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (SQLCipher's native library can't load on a JVM): the
 * cursor type its queries return, here an android.database.Cursor from Robolectric's SQLite.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
