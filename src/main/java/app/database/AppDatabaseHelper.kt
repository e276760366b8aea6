package app.database

import android.content.Context
import app.component.preferences.PreferenceProvider
import app.component.shortcut.ProductManager
import app.db.cipher.CipherMigrationHook
import com.pritelor.multievent.data.AppDatabaseEventsTable
import java.util.UUID
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import net.sqlcipher.database.SQLiteOpenHelper

/**
 * App-wide database helper implementing [net.sqlcipher.database.SQLiteOpenHelper]
 * 
 * Manages version-based schema migrations for the app database.
 * Version 1: Initial events table schema
 * Version 2: Add private_code column
 * Version 3: Add private_codes column
 * 
 * The database is encrypted with SQLCipher; its key is generated once and kept in the preferences.
 */
open class AppDatabaseHelper(
    context: Context,
    private val databaseHook: CipherMigrationHook = CipherMigrationHook(context, "app.db")
) : SQLiteOpenHelper(
    context,
    "app.db",
    null,
    3,
    databaseHook
) {

    companion object {
        /**
         * Shared by every helper instance, so two concurrent first opens cannot each create and
         * store a different key.
         */
        private val lock = Any()
    }

    private fun getDbEncKey(): String {
        synchronized(lock) {
            val pm = ProductManager.getInstance().getComponent(PreferenceProvider::class.java).getPreferences()
            val existing = pm.getString("APP_DB_PASS", "")
            // A missing or blank stored key counts as none: a random UUID is saved first and then
            // returned, so later opens read the same key.
            if (existing.isNullOrBlank()) {
                val gen = UUID.randomUUID().toString()
                pm.putString("APP_DB_PASS", gen)
                return gen
            }
            return existing
        }
    }

    /**
     * Returns a writable database, letting the database hook handle a failed open.
     */
    fun openDatabase(): SQLiteDatabase {
        return try {
            getWritableDatabase(getDbEncKey())
        } catch (first: SQLiteException) {
            // Any open failure goes to the hook, along with a retry that reads the stored key
            // again.
            databaseHook.openWithRecovery(first) { getWritableDatabase(getDbEncKey()) }
        }
    }

    /**
     * Called when the database is created for the first time.
     * Creates the events table.
     */
    override fun onCreate(db: SQLiteDatabase) {
        // A new database is built here and stamped with the current version, so onUpgrade does not
        // run for it.
        db.execSQL(AppDatabaseEventsTable.create())
    }


    /**
     * Called when the database needs to be upgraded.
     */
    override fun onUpgrade(db: SQLiteDatabase, fromVersion: Int, toVersion: Int) {
        // Migration for version 2: Add private_code column
        val addPrivateCode = StringBuilder().apply {
            append("ALTER TABLE ")
            append(AppDatabaseEventsTable.tableName)
            append(" ADD COLUMN private_code TEXT")
        }.toString()
        // Each step checks fromVersion on its own, so a version 1 database gets both columns and a
        // version 2 database gets only private_codes.
        if (fromVersion < 2) {
            db.execSQL(addPrivateCode)
        }
        
        // Migration for version 3: Add private_codes column
        val addPrivateCodes = StringBuilder().apply {
            append("ALTER TABLE ")
            append(AppDatabaseEventsTable.tableName)
            append(" ADD COLUMN private_codes TEXT")
        }.toString()
        if (fromVersion < 3) {
            db.execSQL(addPrivateCodes)
        }
    }
}
