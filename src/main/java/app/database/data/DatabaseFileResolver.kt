package app.database.data

import java.io.File
import java.io.FileFilter

/**
 * Resolves database filenames, file filters, and inferred open modes.
 */
interface DatabaseFileResolver {
    /**
     * Infers the open mode from an existing database file.
     */
    fun resolveMode(file: File): DatabaseHandle.DatabaseMode?
    fun getFileName(databaseMode: DatabaseHandle.DatabaseMode): String
    /**
     * Selects the files that belong to the given mode.
     */
    fun getFileFilter(databaseMode: DatabaseHandle.DatabaseMode?): FileFilter
}
