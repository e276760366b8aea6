/*
 * Adapts a DatabaseManager to the DatabaseStore interface: the observe and current-database calls
 * pass straight through, and clear wraps the manager's removeAll result in a one-value Flow.
 */
package com.pritelor.database.schedule

import app.database.data.DatabaseHandle
import app.database.data.DatabaseManager
import app.database.domain.DatabaseStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ScheduleDatabaseAccessUseCase(private val databaseManager: DatabaseManager) : DatabaseStore {

    override fun observeDatabases(): Flow<DatabaseHandle?> {
        return databaseManager.getCurrentDatabaseFlow()
    }

    override fun getCurrentDatabase(): DatabaseHandle? = databaseManager.currentDatabase()

    /**
     * removeAll runs only when the returned flow is collected, and again on each collection.
     */
    override fun clear(): Flow<Boolean> = flow {
        emit(databaseManager.removeAll())
    }
}
