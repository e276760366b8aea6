/*
 * Keeps a local meeting store in step with a remote service and exposes it as Rx streams. Bus
 * events for attendee sync and logout launch coroutines that post FETCH_REMOTE or CLEAR onto a
 * conflated channel. One long-running coroutine drains that channel, writes to the local source,
 * then pushes a tick into a behavior subject. Each tick makes the meeting stream re-read the local
 * source and emit only when the list differs from the previous one. Bus registration and the start
 * of the consumer both run on the UI thread from the initializer.
 */
package app.meetings.repository

import app.component.shortcut.ObjectIdentifier
import app.Lazies
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingExtension
import com.pritelor.library.feature.meetings.api.MeetingSource
import com.pritelor.library.feature.meetings.api.MeetingsService
import com.pritelor.library.feature.meetings.api.RemoteMeetingException
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.rx2.rxObservable

/**
 * Default implementation of a repository. Meetings are read from the local source and read again
 * whenever an update is signalled.
 *
 * Remote fetches and clearing of the local source are queued on a sync channel, triggered by
 * attendee sync and logout events.
 */
open class MeetingRepository (
        protected open val meetingServiceProvider: () -> MeetingsService,

        protected open val localSource: MeetingSource,

        protected open val coroutineScope: CoroutineScope)
    : MeetingDataSource {

    protected enum class SyncAction { FETCH_REMOTE, CLEAR }
    /**
     * CONFLATED keeps only the newest pending action, so a CLEAR sent while a FETCH_REMOTE still
     * waits replaces it, and senders never suspend.
     */
    protected val syncChannel: Channel<SyncAction> = Channel(Channel.CONFLATED)
    /**
     * Starts with a value, so a first subscriber immediately gets a read of the local source
     * without waiting for any sync.
     */
    protected val meetingsSubject: BehaviorSubject<Boolean> = BehaviorSubject.createDefault(true)

    // re-reads the local source each time an update is signalled.
    protected val meetingObservable: Observable<List<Meeting>> by Lazies.lazyProperty {
        // runBlocking blocks whichever thread delivers the tick; after a sync, that is the
        // consumer coroutine's thread.
        meetingsSubject
                .map { runBlocking { localSource.get() } }
                .distinctUntilChanged()
    }

    override fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingExtension>> {
        // Reads the local source once per subscription, emits that single list, then completes.
        return rxObservable {
            send(localSource.getExtensions(ids))
        }
    }

    override fun getMeetings(): Observable<List<Meeting>> = meetingObservable

    /**
     * Both steps are handed to the UI thread, so the bus subscription and the consumer coroutine
     * may start after the constructor returns.
     */
    init {
        UiUtils.runOnUiThread {
            MainThreadBus.register(this)
            createSyncJob()
        }
    }

    /**
     * Clear the local source of any data.
     */
    protected suspend fun clearLocal() {
        localSource.saveMeetings(emptyList())
        signalUpdate()
    }

    protected open fun createSyncJob() {
        coroutineScope.launch(BackgroundSyncExceptionHandler(this)) {
            // Loops until the channel is closed; an uncaught exception from an action ends this
            // coroutine, and BackgroundSyncExceptionHandler starts a new one.
            for (item in syncChannel) {
                when (item) {
                    SyncAction.FETCH_REMOTE -> fetchRemote()
                    SyncAction.CLEAR -> clearLocal()
                }
            }
        }
    }

    protected suspend fun fetchRemote() {
        try {
            val data = meetingServiceProvider().getMeetings()
            localSource.saveMeetings(data)
            signalUpdate()
        } catch (e : RemoteMeetingException) {
            LogUtil.logVerboseWithError("DefaultMeetingRepo", "Caught exception during remote fetch", e)
        }
    }

    protected fun signalUpdate() = meetingsSubject.onNext(true)

    @Subscribe
    fun onAttendeeLogout(attendeeLogout: AttendeeApi.LogoutEvent) {
        // Sending on a conflated channel does not suspend, so this coroutine ends right after
        // queueing the action.
        coroutineScope.launch(ClearExceptionHandler()) {
            syncChannel.send(SyncAction.CLEAR)
        }
    }

    @Subscribe
    fun onAttendeeSyncAllData(syncAllData: AttendeeApi.AttendeeSyncedEvent) {
        coroutineScope.launch {
            syncChannel.send(SyncAction.FETCH_REMOTE)
        }
    }

    // logs the failure and starts the sync job again
    private class BackgroundSyncExceptionHandler (private val repository: MeetingRepository)
        : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logVerboseWithError("DefaultMeetingRepo", "Caught exception during background sync", exception)
            // The new job reads the same channel, so actions queued after the failure are still
            // processed.
            repository.createSyncJob()
        }
    }

    private class ClearExceptionHandler : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            LogUtil.logVerboseWithError("DefaultMeetingRepo", "Caught exception clearing meetings from the local source", exception)
        }
    }
}
