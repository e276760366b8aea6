/*
 * Drives database startup for a schedule group as a flow of StartupState values, beginning with
 * Initializing. An explicit network access request goes straight to a remote update. A database
 * that won't open goes through migration, then the bundled asset copy, then a remote update. An
 * open one is reported Loaded or Missing by its name. The helpers emit into the outer flow
 * builder's collector, so they only run inside that collection.
 */
package com.pritelor.database.schedule

import app.network.access.NetworkAccess
import app.progress.Progress
import app.database.data.DatabaseLegacyMigration
import app.database.data.DatabaseManager
import app.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map

class ScheduleDatabaseStartupUseCase(
    private val databaseManager: DatabaseManager,
    private val migration: DatabaseLegacyMigration,
    private val databaseAssetUseCase: AssetDatabaseCopier,
    private val databaseUpdateUseCase: DatabaseUpdateUseCase,
) {
    sealed class StartupState {
        object Ready : StartupState()
        data class Downloading(
            val progress: Progress,
        ) : StartupState()
        data class Error(val reason: Throwable) : StartupState()
        data class NetworkAccessFailure(
            val error: NetworkAccess.Result.Blocked,
        ) : StartupState()
        object Initializing : StartupState()
        object Missing: StartupState()
        object Loaded: StartupState()

        /**
         * Every subclass prints as its class simple name, so Downloading and Error show neither
         * progress nor cause.
         */
        override fun toString(): String =
            this::class.simpleName ?: super.toString()
    }

    data class Request(
        val group: String,
        val accessRequest: NetworkAccess.Request?,
    )

    fun observeStartup(request: Request): Flow<StartupState> = flow {
        emit(StartupState.Initializing)
        val handle = databaseManager.open(request.group)

        /**
         * A non-null access request wins even when a local database already opens.
         */
        if (request.accessRequest != null) {
            remote(this, request.group, request.accessRequest)
        } else if (handle == null) {
            loadDatabase(this, request)
        } else if (handle.databaseName == request.group) {
            emit(StartupState.Loaded)
        } else {
            emit(StartupState.Missing)
        }
    }

    private suspend fun loadDatabase(
        collector: FlowCollector<StartupState>,
        request: Request,
    ) {
        migration.run()
        // Reopening after migration finds any database it produced before falling back to copying.
        val handle = databaseManager.open(request.group)

        if (handle != null) {
            collector.emit(StartupState.Ready)
            return
        }

        // Prefer the bundled asset database; fall back to a remote update otherwise.
        if (loadAssetDatabase(collector, request.group))
            collector.emit(StartupState.Ready)
        else remote(collector, request.group, request.accessRequest)
    }

    private suspend fun loadAssetDatabase(
        collector: FlowCollector<StartupState>,
        name: String,
    ): Boolean {
        val loadingFlow = databaseAssetUseCase.copyAsset(name)
        loadingFlow
            .map { StartupState.Downloading(it) }
            .catch { StartupState.Error(it) }
            .collect(collector)

        // Success is judged by whether the database opens afterwards, not by the copy flow; an
        // exception while opening counts as failure.
        return try {
            databaseManager.open(name) != null
        } catch (t: Throwable) {
            false
        }
    }

    private suspend fun remote(
        collector: FlowCollector<StartupState>,
        group: String,
        accessRequest: NetworkAccess.Request?,
    ) {
        databaseUpdateUseCase.updateDatabase(
            DatabaseUpdateUseCase.Request(
                group = group,
                accessRequest = accessRequest,
                forceCheck = true,
            ),
        ).map<DatabaseUpdateUseCase.State, StartupState> { state ->
            state.error?.let { e ->
                return@map StartupState.Error(e)
            }

            when {
                state.isDownloading ->
                    StartupState.Downloading(state.progress)

                state.isCompleted ->
                    StartupState.Ready

                state.isSkipped ->
                    StartupState.Loaded

                state.networkError != null ->
                    StartupState.NetworkAccessFailure(state.networkError!!)


                else -> StartupState.Initializing
            }
        }.map { flowState ->
            // A finished update that left no openable database counts as missing.
            if (flowState == StartupState.Ready) {
                val localDb = databaseManager.open(group)
                if (localDb != null) flowState else StartupState.Missing
            } else {
                flowState
            }
        }.catch {
            emit(StartupState.Error(it))
        }.collect(collector)

    }
}
