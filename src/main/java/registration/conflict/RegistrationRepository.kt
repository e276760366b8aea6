/*
 * Keeps registrations in a local store and refreshes them from a remote service. Remote fetches go
 * through one lazily started actor coroutine that takes PendingFetch requests one at a time. For
 * each request it corrects and saves the remote results, pushes every saved result into an Rx
 * subject and completes the waiting deferreds. loadRegistrations builds a flow that emits a local
 * snapshot, then remote results when a sync is due, then live local changes. The sync timestamp is
 * shared state: a sync advances it and a logout event from the main-thread bus resets it.
 */
package registration.conflict

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.config.SettingsKt.getSyncDelay
import com.pritelor.registration.api.CompositeRegistrationException
import com.pritelor.registration.api.ConflictResolution
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.api.RegistrationService.Status
import com.pritelor.registration.feature.data.local.RegistrationDao
import com.squareup.otto.Subscribe
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.NetworkUtils
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import registration.session.Session

open class RegistrationRepository(
    private val registrationService: RegistrationService,
    private val localSource: RegistrationDao,
    private val coroutineScope: CoroutineScope
) {

    /**
     * Has no replay, so observers only see results saved after they subscribe.
     */
    private val subject: PublishSubject<RegistrationResult> = PublishSubject.create()
    /**
     * At zero, the elapsed time in isRemoteSyncDue is the full clock value, so the next check with
     * network almost always finds a sync due.
     */
    private var lastRemoteSyncTime = 0L
    /**
     * Lazy, so the actor coroutine starts in coroutineScope on the first send.
     */
    private val actor by lazy { createRemoteActor() }

    init {
        // Registration is posted to the UI thread, so the @Subscribe handlers receive nothing
        // until it has run.
        UiUtils.runOnUiThread { MainThreadBus.register(this@RegistrationRepository) }
    }

    /**
     * Waits for a whole remote fetch before reading the one local record; a failed fetch throws
     * from await and skips the local read.
     */
    open suspend fun get(objectIdentifier: ObjectIdentifier): RegistrationResult? {
        val pendingFetch: PendingFetch = PendingFetch()
        actor.send(pendingFetch)

        pendingFetch.result.await()

        return localSource.get(objectIdentifier)
    }

    open suspend fun getLocally(objectId: String): RegistrationResult? {
        // Uses the private-invite identifier the store returns for this id, otherwise assumes a
        // session-typed identifier.
        val identifier = localSource.getPrivateInviteSessionObjects(listOf(objectId)).firstOrNull()
            ?: ObjectIdentifier(ObjectType("session"), objectId)

        return localSource.get(identifier)
    }

    open suspend fun getRegistrationIds(): List<String> {
        return localSource.getRegisteredIds()
    }

    open suspend fun getSessions(status: String, sessionIds: List<String>): Map<String, Session> {
        return localSource.getSessions(status, sessionIds)
    }

    open suspend fun set(registrationResult: RegistrationResult): RegistrationResult {
        val result = registrationService.submit(registrationResult)
        val updated = localSource.getCorrectedRegistrations(listOf(result))
        // Throws if getCorrectedRegistrations returns an empty list.
        val saved = localSource.set(updated.first())
        // Saved results go to the subject after the write, so observers see stored data.
        subject.onNext(saved)
        return saved
    }

    open suspend fun setResolveConflicts(conflictResolution: ConflictResolution): List<RegistrationResult> {
        val result = registrationService.resolveConflicts(conflictResolution)
        val updated = localSource.getCorrectedRegistrations(result)

        // Passing replaceAll = false keeps stored registrations that are not in this result; each
        // saved one is emitted.
        return localSource.set(updated, replaceAll = false).onEach {
            subject.onNext(it)
        }
    }

    open fun getRegistrations(): Flow<RegistrationResult> {
        return loadRegistrations(null)
    }

    open fun getRegistrations(objectIdentifiers: Set<ObjectIdentifier>): Flow<RegistrationResult> {
        return loadRegistrations(objectIdentifiers)
    }

    open fun statuses(): Set<Status> {
        return registrationService.statuses()
    }

    @Subscribe
    open fun onAttendeeLoggedOut(attendeeLogout: AttendeeApi.LogoutEvent) {
        // Makes the next loadRegistrations fetch remotely again, when the network is up.
        lastRemoteSyncTime = 0L
    }

    @Subscribe
    open fun onAttendeeSyncAllData(syncAllData: AttendeeApi.AttendeeSyncedEvent) {
        // Fire-and-forget: the deferred is never awaited here, and exceptions thrown in this
        // coroutine are only logged by the handler.
        coroutineScope.launch(BackgroundSyncExceptionHandler()) {
            val pendingFetch: PendingFetch = PendingFetch()
            actor.send(pendingFetch)
        }
    }

    open fun observeChanges(): Observable<RegistrationResult> {
        // Drops consecutive equal results, for example the same registration saved twice in a row.
        return subject.distinctUntilChanged()
    }

    // Serializes remote fetches; requests queued while a fetch runs share its outcome.
    protected open fun createRemoteActor(): SendChannel<PendingFetch> = coroutineScope.actor {
        val successHandler: RemoteActorSuccessHandler = RemoteActorSuccessHandler(channel)
        val errorHandler: RemoteActorErrorHandler = RemoteActorErrorHandler(channel)

        for (request in channel) {
            try {
                // Read on each request, so a change in statuses affects the next fetch.
                val hasActiveStatus = statuses().contains(Status.ActiveOnly)
                val remote = registrationService.fetchRegistrations()

                val updated = localSource.getCorrectedRegistrations(remote)
                val saved = localSource.set(updated, hasActiveStatus)
                saved.forEach { subject.onNext(it) }

                request.result.complete(saved)
                // Queued requests get the same saved list, so three callers that send during one
                // fetch cost one remote call.
                successHandler.invoke(saved)
            } catch (cause: Throwable) {
                request.result.completeExceptionally(cause)
                // Queued requests fail with the same cause, and the loop goes on to serve later
                // requests.
                errorHandler.invoke(cause)
            }
        }
    }

    // Emits the local snapshot, then remote results when a sync is due, then keeps following local changes.
    protected open fun loadRegistrations(objectIdentifiers: Set<ObjectIdentifier>?): Flow<RegistrationResult> =
        channelFlow {
            // Shared by the snapshot and remote phases, so a result already sent from the local
            // snapshot is not sent again.
            val uniques = linkedSetOf<RegistrationResult>()
            val uniqueCollector = UniqueRegistrationCollector(uniques)

            var localError: Throwable? = null
            var remoteError: Throwable? = null

            try {
                // first takes the current inner flow from the store, and its values are collected
                // as the snapshot.
                localSource.get(objectIdentifiers)
                    .first()
                    .collect { value ->
                        uniqueCollector.collect(this@channelFlow, value)
                    }
            } catch (cause: Throwable) {
                // A local failure is held rather than thrown, so the remote phase still runs.
                localError = cause
            }

            if (isRemoteSyncDue()) {
                // runCatching turns a fetch failure into a Result, so it cannot fail the async
                // child and cancel the flow.
                val fetchResult = async {
                    runCatching {
                        val fetch = PendingFetch()
                        actor.send(fetch)
                        fetch.result.await()
                    }
                }.await()

                // In ActiveOnly mode the store is read again, otherwise the remote results are
                // filtered to the requested identifiers, where null means all.
                remoteError = fetchResult.mapCatching { results ->
                    if (statuses().contains(Status.ActiveOnly)) {
                        localSource.get(objectIdentifiers)
                            .first()
                            .collect { value ->
                                uniqueCollector.collect(this@channelFlow, value)
                            }
                    } else {
                        results.filter { r ->
                            objectIdentifiers == null || objectIdentifiers.contains(r.identifier)
                        }.forEach { r ->
                            uniqueCollector.collect(this@channelFlow, r)
                        }
                    }
                }.exceptionOrNull()

                // Only a successful remote phase advances the timer, so a failure is retried on
                // the next load.
                if (remoteError == null) {
                    markRemoteSynced()
                }
            }

            // The live phase below sends directly, so the set is not consulted after this.
            uniques.clear()

            // The flow closes only when both phases fail; with no sync due, remoteError stays
            // null, so a local error alone never closes it.
            if (localError != null && remoteError != null) {
                close(CompositeRegistrationException(localError, remoteError))
            } else {
                // flatMapLatest cancels the previous inner flow when the store emits a new one,
                // and this collect runs until the collector cancels.
                localSource.get(objectIdentifiers)
                    .buffer(capacity = 1)
                    .flatMapLatest { it }
                    .collect { send(it) }
            }
        }

    open fun isRemoteSyncDue(): Boolean {
        // Offline, a sync is never due, so loads use only local data.
        if (!NetworkUtils.isNetworkAvailable()) {
            return false
        }

        // With a 300-second delay the limit is 300000 ms: 200000 ms after a sync it is not due,
        // 300001 ms after it is.
        return (System.currentTimeMillis() - lastRemoteSyncTime) > getSyncDelay() * 1000L
    }

    open fun markRemoteSynced() {
        lastRemoteSyncTime = System.currentTimeMillis()
    }

    /**
     * Completed by the actor or one of the drain handlers, with the saved list or a failure.
     */
    protected class PendingFetch {
        val result: CompletableDeferred<List<RegistrationResult>> =
            CompletableDeferred<List<RegistrationResult>>()
    }

    private class UniqueRegistrationCollector(
        private val uniques: MutableSet<RegistrationResult>
    ) {
        suspend fun collect(
            collector: SendChannel<RegistrationResult>,
            value: RegistrationResult
        ) {
            // add returns false when an equal result is already in the set, so equality of
            // RegistrationResult decides what counts as a duplicate.
            if (uniques.add(value)) {
                collector.send(value)
            }
        }
    }

    private class RemoteActorSuccessHandler(private val queue: ReceiveChannel<PendingFetch>) {
        operator fun invoke(value: List<RegistrationResult>) {
            while (!queue.isEmpty) {
                // poll can still return null if the queue was emptied after the isEmpty check,
                // which ends the loop.
                val pendingFetch: PendingFetch = queue.poll() ?: break
                pendingFetch.result.complete(value)
            }
        }
    }

    private class RemoteActorErrorHandler(private val queue: ReceiveChannel<PendingFetch>) {
        operator fun invoke(value: Throwable) {
            while (!queue.isEmpty) {
                val pendingFetch: PendingFetch = queue.poll() ?: break
                pendingFetch.result.completeExceptionally(value)
            }
        }
    }

    /**
     * Gives a coroutine a handler that logs uncaught exceptions instead of passing them to the
     * default handling.
     */
    private class BackgroundSyncExceptionHandler :
        AbstractCoroutineContextElement(CoroutineExceptionHandler),
        CoroutineExceptionHandler {

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logVerbose("RegistrationRepository", "Caught exception during background sync: ${exception.message}")
        }
    }
}
