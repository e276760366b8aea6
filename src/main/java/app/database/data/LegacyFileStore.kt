package app.database.data

import java.io.File

/**
 * Operations on legacy database files. A stored hash may be null.
 */
interface LegacyFileStore {
    fun hashPath(file: File): String?
    fun storeHash(file: File, hash: String?)
    fun deleteFile(file: File)
    fun clearAll()
}
