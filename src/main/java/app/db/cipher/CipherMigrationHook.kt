package app.db.cipher

import android.content.Context
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook
import net.sqlcipher.database.SQLiteException

class CipherMigrationHook(context: Context, databaseName: String) : SQLiteDatabaseHook {
    private val databaseFile: File = File(context.getDatabasePath(databaseName).path)

    /**
     * Sampled when the hook is built, before any open can create the file, so it tells an upgrade
     * from a fresh install.
     */
    private val databaseExisted: Boolean = databaseFile.exists()
    private var migrating = false

    /**
     * On fresh install, cipher migration should not take place.
     * If database file exists, then we run migration hook and always retry.
     * Existing database is deleted on retry failure.
     */
    fun openWithRecovery(e: SQLiteException, getWritableDatabase: () -> SQLiteDatabase): SQLiteDatabase {
        // With no earlier file the failure cannot come from an old-format database, so the
        // original error is rethrown.
        if (!databaseExisted) {
            throw e
        }
        try {
            // Set before the retry so postKey runs the migration during this open.
            migrating = true
            return getWritableDatabase()
        } catch (throwable: SQLiteException) {
            // If the delete fails, the retry's error propagates; otherwise the last open creates
            // an empty database.
            if (!databaseFile.delete())
                throw throwable
            return getWritableDatabase()
        }
    }

    override fun preKey(database: SQLiteDatabase) {
    }

    override fun postKey(database: SQLiteDatabase) {
        if (migrating) {
            database.rawQuery("PRAGMA cipher_migrate;", emptyArray()).use { cursor ->
                if (!cursor.moveToFirst() || cursor.getInt(0) != 0)
                    throw SQLiteException("Cipher migration failed")
            }
        }
    }
}
