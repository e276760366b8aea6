package reminders.store

import app.component.shortcut.ObjectIdentifier
import app.core.reminders.data.model.reminder.ReminderState
import app.core.reminders.data.model.reminder.ReminderStatus
import com.pritelor.reminders.feature.data.local.ReminderDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import reminders.scheduling.Scheduler

/**
 * The reminders of sessions: their stored states and the alarms that go with them. A reminder set
 * on is stored and its alarm scheduled; set off, it is stored and its alarm cancelled.
 */
open class ReminderStore(
    private val source: ReminderDao,
    private val scheduler: Scheduler,
    private val scope: CoroutineScope
) {
    private val changes = MutableSharedFlow<ReminderState>(extraBufferCapacity = 64)

    /** Every state set through the store, as it is set. */
    open val updates: Flow<ReminderState> get() = changes

    open fun observe(ids: List<ObjectIdentifier>): Flow<ReminderState> = source.observeReminders(ids)

    open suspend fun getReminder(id: ObjectIdentifier): ReminderState = source.getReminder(id)

    open suspend fun setReminder(state: ReminderState): ReminderState {
        val saved = source.setReminder(state)
        val sessions = source.getSessions(listOf(state.identifier.id))
        if (state.status == ReminderStatus.ReminderOn) scheduler.schedule(sessions) else scheduler.cancel(sessions)
        changes.emit(saved)
        return saved
    }

    /** Sets the reminder in the store's scope, without waiting for it. */
    open fun setReminderAsync(state: ReminderState): Job = scope.launch { setReminder(state) }
}
