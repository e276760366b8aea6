package app.database.data

import app.database.error.DatabaseError
import java.io.File

/**
 * Opens database handles for database files.
 */
interface DatabaseOpener {
    @Throws(DatabaseError::class)
    fun openDatabase(databaseName: String, databaseFile: File): DatabaseHandle
}
