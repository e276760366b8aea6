/*
 * Runs database updates one at a time. Each call to updateDatabase returns a cold flow that, when
 * collected, queues its request and then relays the states of that request's update. A single
 * coroutine started in init takes requests in turn. It either answers with a skipped state when
 * the group was updated within the check interval, or hands back the flow from runUpdate and waits
 * until its collection ends before taking the next request. The time of the last good update for
 * each group is kept in memory and cleared when a logout event arrives on the bus.
 */
package app.database.domain

import app.database.data.DatabaseManager
import app.database.data.DatabaseService
import com.squareup.otto.Subscribe
import app.network.access.NetworkAccess
import app.progress.Progress
import app.progress.ProgressConstants
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onEach

/**
 * Use case for updating the database.
 */
class DatabaseUpdateUseCase(
    scope: CoroutineScope,
    private val databaseManager: DatabaseManager,
    private val databaseService: DatabaseService,
    networkAccess: NetworkAccess,
    private val config: CleanupConfig,
    private val now: () -> Long
) {

    /**
     * Requests.
     */
    data class Request(
        val group: String,
        val accessRequest: NetworkAccess.Request? = null,
        val forceCheck: Boolean = false
    )

    /**
     * States.
     */
    data class State(
        val isSkipped: Boolean = false,
        val isDownloading: Boolean = false,
        val isCompleted: Boolean = false,
        val progress: Progress = ProgressConstants.UNKNOWN,
        val networkError: NetworkAccess.Result.Blocked? = null,
        val error: Throwable? = null
    )

    /**
     * Requests are passed through a queue so that only one update
     * is handled at a time.
     */
    private data class DeferredRequest(val request: Request) {
        /**
         * Completed by the queue loop with the flow the caller should collect; updateDatabase
         * suspends on it until then.
         */
        val deferred = CompletableDeferred<Flow<State>>()
    }

    private val requestFlow = MutableStateFlow<Request?>(null)
    private val stateFlow = MutableStateFlow<State?>(null)
    /**
     * Created with no capacity, so send in updateDatabase suspends until the loop below receives
     * the request.
     */
    private val requestQueue = Channel<DeferredRequest>()
    private val lastUpdated = mutableMapOf<String, Long>()

    init {
        UiUtils.runOnMainThread { MainThreadBus.register(this) }
        scope.launch {
            // The next request is received only after processRequest returns, which for a
            // non-skipped update means after the caller's collection has ended.
            for (deferredRequest in requestQueue) {
                requestFlow.value = deferredRequest.request
                processRequest(deferredRequest)
                requestFlow.value = null
            }
        }
    }

    private suspend fun processRequest(deferredRequest: DeferredRequest) {
        val request = deferredRequest.request
        val lastUpdated = lastUpdated[request.group]
        // For example, with a check interval of 60000, a stamp of 1000 and now() at 50000, 61000
        // is later than now, so the request is skipped unless forceCheck is set.
        if (!request.forceCheck && lastUpdated != null && lastUpdated + config.checkIntervalMillis > now()) {
            deferredRequest.deferred.complete(
                flowOf(State(isSkipped = true))
            )
        } else {
            // The handed-back flow is cold, so this suspends until the caller collects it and that
            // collection completes, is cancelled or fails.
            suspendCoroutine<Unit> { cont ->
                var failed = false
                deferredRequest.deferred.complete(
                    runUpdate(request).onEach { if (it.error != null) failed = true }.onCompletion {
                        if (it == null && !failed) {
                            // Stamped only when collection ends without a cause or an error state,
                            // so a cancelled or failed update leaves the group due for the next request.
                            this@DatabaseUpdateUseCase.lastUpdated[request.group] = now()
                        }
                        cont.resume(Unit)
                    }
                )
            }
        }
    }

    private fun runUpdate(
        request: Request
    ): Flow<State> {
        return flow {
            try {
                emit(State(isDownloading = true))
                val status =
                    databaseManager.currentDatabase()?.openMode
                // The current database's open mode, or null when there is no current database, is
                // passed as the version.
                val update = databaseService.update(
                    group = request.group,
                    version = status
                )
                // When the service returns no update, no progress is emitted and the completed
                // state follows directly.
                if (update != null) {
                    emitAll(
                        databaseManager.submit(update).map { State(isDownloading = true, progress = it) }
                    )
                }
                emit(State(isCompleted = true))
            } catch (error: Throwable) {
                // A failure becomes an error state instead of ending the flow with an exception;
                // processRequest watches for this state so the group is not stamped.
                emit(
                    State(
                        error = error
                    )
                )
            }
        }
    }

    /**
     * Allows observing the state of the current update. While no update is running, null is emitted.
     */
    fun observeState(): Flow<State?> = stateFlow

    /**
     * Is updating database?
     */
    val isUpdating: Boolean
        get() = stateFlow.value != null

    /**
     * Download all files.
     *
     * @param request Criteria for the file updates.
     */
    fun updateDatabase(request: Request): Flow<State> = flow {
        val deferredRequest = DeferredRequest(request)
        requestQueue.send(deferredRequest)
        // Each state is copied into stateFlow for observeState and isUpdating, and stateFlow goes
        // back to null when collection ends for any reason.
        emitAll(
            deferredRequest.deferred.await()
                .onCompletion { stateFlow.value = null }
                .onEach { stateFlow.value = it }
        )
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        // Forgetting every stamp makes the next request for each group run in full.
        lastUpdated.clear()
    }
}
