/*
 * Exposes the current attendee database and its changes through DatabaseStore by passing each call
 * to the DatabaseManager, and wraps removal of all databases in a cold flow.
 */
package com.pritelor.database.attendee

import app.database.data.DatabaseHandle
import app.database.data.DatabaseManager
import app.database.domain.DatabaseStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class AttendeeDatabaseAccessUseCase(
	private val databaseManager: DatabaseManager
) : DatabaseStore {

	override fun observeDatabases(): Flow<DatabaseHandle?> {
		return databaseManager.getCurrentDatabaseFlow()
	}

	override fun getCurrentDatabase(): DatabaseHandle? {
		return databaseManager.currentDatabase()
	}

	/**
	 * The flow is cold, so removeAll runs only when a collector starts collecting, and again on
	 * each new collection; it emits that call's Boolean result once.
	 */
	override fun clear(): Flow<Boolean> {
		return flow {
			emit(databaseManager.removeAll())
		}
	}
}
