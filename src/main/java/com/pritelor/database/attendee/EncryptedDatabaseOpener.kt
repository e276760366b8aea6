/*
 * Opens an encrypted SQLCipher database file for a group and wraps it as a DatabaseHandle whose
 * SqlDriver and transactions use SQLDelight's Android driver. The key comes from the password
 * storage's hashPath for the file. Opening happens in three checked steps: open, validity check,
 * and version read. A failure at any step closes whatever was opened, deletes the file and throws,
 * so a bad or unreadable file never stays on disk.
 */
package com.pritelor.database.attendee

import app.database.data.DatabaseHandle
import app.database.data.DatabaseHandle.DatabaseMode
import app.database.data.DatabaseOpener
import app.database.data.LegacyFileStore
import app.database.error.InvalidDatabaseError
import app.extensions.isValid
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import com.selbero.azimov.agenda.DateUtil
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteDatabaseHook

class EncryptedDatabaseOpener(private val passwordStorage: LegacyFileStore) :
    DatabaseOpener {
    override fun openDatabase(group: String, file: File): DatabaseHandle {
        // open the database, deleting the file if it cannot be opened
        val database: SQLiteDatabase = try {
            // The hook's postKey runs after the key is applied, before the handle is returned.
            SQLiteDatabase.openDatabase(
                file.path,
                passwordStorage.hashPath(file),
                null,
                0,
                // open in SQLCipher 3 compatibility mode
                CipherCompatibilityHook()
            )
        } catch (t: Throwable) {
            // Any open failure deletes the file, including a wrong or missing key.
            file.delete()
            throw InvalidDatabaseError(cause = t)
        }

        // check if the database is valid
        if (!database.isValid()) {
            database.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        }

        // Construction reads the version, so a file without a parseable version throws here;
        // the database is closed and the file deleted before the error is rethrown.
        return try {
            AttendeeDatabase(
                group,
                database
            )
        } catch (t: Throwable) {
            database.close()
            file.delete()
            throw t
        }
    }

    /**
     * SqlDriver calls are delegated to an AndroidSqliteDriver over the SQLCipher database, and
     * TransacterImpl runs transactions on that same driver.
     */
    private class AttendeeDatabase(
        group: String,
        private val database: SQLiteDatabase,
        private val driver: SqlDriver = AndroidSqliteDriver(database),
    ) : TransacterImpl(driver), DatabaseHandle, SqlDriver by driver {

        override val databaseName: String = group

        // version read once when the database is opened
        override val openMode: DatabaseMode = lockMode

        override val path: String = database.path

        // reads the version stored in the info table on every access
        override val lockMode: DatabaseMode
            get() = try {
                // Reads the single row keyed 'version' from the info table with no bound
                // parameters.
                executeQuery(null, "SELECT value FROM info WHERE key='version'", 0)
                    .use { cursor ->
                        if (cursor.next()) {
                            // The stored text is parsed as an ISO-8601 date and wrapped in
                            // DatabaseVersion. No row, a null value or an unparseable date all
                            // yield null, which the elvis below turns into an error.
                            cursor.getString(0)
                                ?.let { DateUtil.parseIso8601(it)?.let { DatabaseVersion(it) } }
                        } else null
                    }
            } catch (t: Throwable) {
                // Query failures, such as a missing info table, are wrapped so callers only see
                // InvalidDatabaseError.
                throw InvalidDatabaseError("Database does not have a valid version", t)
            } ?: throw InvalidDatabaseError("Database does not have a valid version")

        override fun close() {
            // Closes only the underlying SQLiteDatabase.
            database.close()
        }

        /**
         * Two handles are equal when they have the same group name and equal underlying databases;
         * hashCode uses the same two fields.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is AttendeeDatabase) return false

            if (databaseName != other.databaseName) return false
            if (database != other.database) return false

            return true
        }

        override fun hashCode(): Int {
            var result = databaseName.hashCode()
            result = 31 * result + database.hashCode()
            return result
        }

        override fun toString(): String {
            // Shows openMode, the version read at open, without querying again.
            return "AttendeeDatabase(group='$databaseName', version='$openMode')"
        }

        /**
         * Exposes the underlying SQLiteDatabase untyped.
         */
        override val rawDatabase: Any
            get() = database
    }

    private class CipherCompatibilityHook : SQLiteDatabaseHook {
        override fun preKey(database: SQLiteDatabase) = Unit

        override fun postKey(database: SQLiteDatabase) {
            database.rawExecSQL("PRAGMA cipher_compatibility=3;")
        }
    }
}
