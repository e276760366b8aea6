package app.database.data

import app.database.exception.DatabaseException
import java.io.File

/**
 * Opens database handles for database files.
 */
interface DatabaseOpener {
    @Throws(DatabaseException::class)
    fun openDatabase(databaseName: String, databaseFile: File): DatabaseHandle
}
