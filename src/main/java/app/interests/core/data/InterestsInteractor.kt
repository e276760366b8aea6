package app.interests.core.data

import app.component.shortcut.ObjectIdentifier
import app.interests.data.InterestRecord
import app.interests.data.InterestState
import app.interests.data.InterestsSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Reads interests and toggles them: Interested and NotInterested swap, Locked and
 * CannotBeInterested stay. Every change is handed to the [onUpdate] listeners.
 */
open class InterestsInteractor(
    private val scheduleSource: ScheduleSource,
    private val source: InterestsSource,
    private val scope: CoroutineScope
) {
    private val updates = MutableSharedFlow<InterestRecord>(extraBufferCapacity = 64)

    open fun getInterests(ids: List<ObjectIdentifier>): Flow<InterestRecord> = source.getInterests(ids)

    open suspend fun getInterest(id: ObjectIdentifier): InterestRecord? = source.getInterest(id)

    /** The new record, or null when the object is unknown or its interest can't change. */
    open suspend fun toggle(id: ObjectIdentifier): InterestRecord? {
        val target = if (id.objectType.type == "session") {
            scheduleSource.identify(id, id.id.toLongOrNull()?.let { source.getSessionType(it) })
        } else id
        val current = source.getInterest(target) ?: return null
        val next = when (current.state) {
            InterestState.Interested -> InterestState.NotInterested
            InterestState.NotInterested -> InterestState.Interested
            else -> return null
        }
        val record = InterestRecord(target, next)
        if (!source.setInterest(record)) return null
        updates.emit(record)
        return record
    }

    /** Calls [listener] with each change until the returned job is cancelled. */
    open fun onUpdate(listener: (InterestRecord) -> Unit): Job = scope.launch { updates.collect { listener(it) } }
}
