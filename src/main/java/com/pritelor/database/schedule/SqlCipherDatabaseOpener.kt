/*
 * Opens an SQLCipher-encrypted database file and wraps it as a DatabaseHandle backed by a
 * SQLDelight driver. The key passed to SQLCipher is the password storage's hashPath for that file.
 * A file that fails to open, or that fails the isValid check, is deleted and reported as
 * InvalidDatabaseError. The private ScheduleDatabase routes driver calls and transactions through
 * one AndroidSqliteDriver over the raw database. It reads its version from the info table.
 */
package com.pritelor.database.schedule

import app.database.data.DatabaseHandle
import app.database.data.DatabaseHandle.DatabaseMode
import app.database.data.DatabaseOpener
import app.database.data.LegacyFileStore
import app.database.error.InvalidDatabaseError
import app.extensions.isValid
import com.squareup.sqldelight.TransacterImpl
import com.squareup.sqldelight.android.AndroidSqliteDriver
import com.squareup.sqldelight.db.SqlDriver
import java.io.File
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

class SqlCipherDatabaseOpener(
    private val passwordStorage: LegacyFileStore,
) : DatabaseOpener {
    override fun openDatabase(group: String, file: File): DatabaseHandle {
        val database = try {
            SQLiteDatabase.openDatabase(
                file.path,
                passwordStorage.hashPath(file),
                null,
                SQLiteDatabase.OPEN_READWRITE
            )
        } catch (e: SQLiteException) {
            file.delete()
            throw InvalidDatabaseError(cause = e)
        }
        return if (!database.isValid()) {
            database.close()
            file.delete()
            throw InvalidDatabaseError("Database is not valid")
        } else {
            // Building the wrapper already queries the version through openMode. If that throws,
            // the raw database is closed before the error is rethrown, and the file is kept.
            try {
                ScheduleDatabase(group, database)
            } catch (e: Throwable) {
                database.close()
                throw e
            }
        }
    }

    private class ScheduleDatabase(
        private val group: String,
        private val database: SQLiteDatabase,
        private val driver: SqlDriver = AndroidSqliteDriver(database)
    ) : TransacterImpl(driver), SqlDriver by driver, DatabaseHandle {
        override val path: String = database.path
        override val databaseName: String
            get() = group

        /**
         * openMode reads lockMode once, during construction. A missing or unreadable version
         * therefore makes the constructor throw, while lockMode queries the table again on every
         * access.
         */
        override val openMode: DatabaseMode = lockMode

        override val lockMode: DatabaseMode
            get() = try {
                // The version is the db_version of the info row whose serial is 1.
                driver.executeQuery(null, "SELECT db_version FROM info WHERE serial = ?1", 1) {
                    bindLong(1, 1L)
                }.use {
                    // When there is no row or the column is null, the result is null and the elvis
                    // below throws. Query failures are wrapped in InvalidDatabaseError by the
                    // catch.
                    if (it.next()) it.getLong(0)?.let(::DatabaseVersion) else null
                }
            } catch (e: Throwable) {
                throw InvalidDatabaseError("Database does not have a valid version", e)
            }
                ?: throw InvalidDatabaseError("Database does not have a valid version")

        override val rawDatabase: Any
            get() = database

        override fun close() = database.close()

        /**
         * Two handles are equal when they have the same group name and the same raw database
         * instance, which matches hashCode.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is ScheduleDatabase) return false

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
            return "ScheduleDatabase(group='$group', version='$openMode')"
        }
    }
}
