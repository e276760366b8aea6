/*
 * Declares access to the current database handle, a stream of handle changes, and clearing.
 */
package app.database.domain

import app.database.data.DatabaseHandle
import kotlinx.coroutines.flow.Flow

interface DatabaseStore {
    fun observeDatabases(): Flow<DatabaseHandle?>
    fun getCurrentDatabase(): DatabaseHandle?
    fun clear(): Flow<Boolean>
}
