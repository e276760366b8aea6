/*
 * Forwards every reminder state the store emits to analytics as a "reminder.v1" event carrying its
 * id, object type and status. Calling start collects the store's updates in the given scope, and
 * direct calls to track are also possible.
 */
package reminders.analytics

import app.analytics.AnalyticsTrackUseCase
import app.analytics.tracking.EventSink
import app.core.reminders.data.model.reminder.ReminderState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import reminders.store.ReminderStore

/** Sends each reminder state set through the store to analytics ("reminder.v1"). */
open class AnalyticsTracker(private val store: ReminderStore, private val trackUseCase: AnalyticsTrackUseCase) {

    /**
     * With the store's shared flow the collection never completes by itself, so the returned job
     * must be cancelled to stop tracking.
     */
    open fun start(scope: CoroutineScope): Job = scope.launch { store.updates.collect { track(it) } }

    open fun track(state: ReminderState) = trackUseCase.track(state) {
        object : EventSink {
            override val name = "reminder.v1"
            /**
             * A null status is sent as a null parameter value.
             */
            override val parameters = mapOf<String, Any?>(
                "id" to it.identifier.id, "type" to it.identifier.objectType.type, "status" to it.status?.name)
        }
    }
}
