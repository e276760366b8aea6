/*
 * Runs a database update for the app's attendee group and reports its progress as a flow of update
 * states. When a group code exists and the permission check passes, the update's own flow is
 * merged with the observed shared state and conflated, and a failure becomes an error state. Each
 * completed state is then checked by opening the group's database. Otherwise a single skipped
 * state is emitted.
 */
package com.pritelor.database.attendee

import app.component.shortcut.AppInfoProvider
import app.database.data.DatabaseManager
import app.database.domain.DatabaseUpdateUseCase
import app.database.error.RequiredDatabaseNotFoundError
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.conflate
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.takeWhile

class AttendeeDatabaseSyncUseCase(
  private val databaseManager: DatabaseManager,
  private val databaseUpdateUseCase: DatabaseUpdateUseCase,
  private val appInfoProvider: AppInfoProvider,
  private val hasAttendeeListPermission: () -> Boolean,
) {
  fun syncDatabase(): Flow<DatabaseUpdateUseCase.State> {
    return flow {
      val group = appInfoProvider.createAppInfo().attendeeGroupCode
      if (group != null && hasAttendeeListPermission()) {
        var isComplete = false
        val updateDatabase = databaseUpdateUseCase.updateDatabase(
          DatabaseUpdateUseCase.Request(group = group)
        ).onCompletion {
          // merge ends only when both sources end, so this flag lets the state observer stop;
          // takeWhile reads it only when a new state arrives.
          isComplete = true
        }
        // Stop following the state once the update itself has completed
        val updateAwareDatabaseManager = databaseUpdateUseCase.observeState().filterNotNull()
          .distinctUntilChanged()
          .takeWhile { !isComplete }
        val updateFlow = merge(updateDatabase, updateAwareDatabaseManager)
        emitAll(updateFlow.conflate().catch {
          emit(DatabaseUpdateUseCase.State(error = it))
        }.map {
          // A completed update whose group database still cannot be opened is reported as
          // RequiredDatabaseNotFoundError instead.
          if (it.isCompleted && databaseManager.open(group) == null) {
            DatabaseUpdateUseCase.State(error = RequiredDatabaseNotFoundError())
          } else {
            it
          }
        })
      } else {
        emit(DatabaseUpdateUseCase.State(isSkipped = true))
      }
    }
  }
}
