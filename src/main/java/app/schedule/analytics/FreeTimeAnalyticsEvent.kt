package app.schedule.analytics

import app.analytics.tracking.EventSink
import com.pritelor.library.feature.schedule.view.session.ScheduleTimedItem

/** Analytics event: the user opened the sessions of a free-time gap of the agenda. */
class FreeTimeAnalyticsEvent(item: ScheduleTimedItem, duration: String?) : EventSink {
    override val name = "free_time"
    override val parameters = mapOf<String, Any?>(
        "time_start" to item.timeStart?.toString(), "time_stop" to item.timeStop?.toString(),
        "session_count" to item.slotIndex, "duration" to duration)
}
