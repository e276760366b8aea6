/*
 * Implements LegacyFileStore as a no-op: clears, deletes and hash stores are ignored, and every
 * hash lookup returns null.
 */
package app.database.data

import java.io.File

object NoOpFileCache : LegacyFileStore {

    override fun clearAll(){
        // Nothing
    }

    override fun deleteFile(file: File) {
        // Nothing
    }

    override fun storeHash(file: File, hash: String?) {
        // Nothing
    }

    override fun hashPath(file: File): String? = null

}
