/*
 * Splits each emitted list of schedule items into a map of groups keyed by start time; items
 * without a start time share one NoTimeGroupKey group. Kotlin's groupBy keeps keys in the order
 * they first appear.
 */
package app.agenda.schedule

import app.schedule.model.DaySessionGroup
import app.schedule.model.NoTimeGroupKey
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import app.schedule.repository.ScheduleItemsGrouper
import io.reactivex.Observable
import io.reactivex.ObservableSource

open class GroupingScheduleTransform : ScheduleItemsGrouper {

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<Map<ScheduleGroupKey, List<ScheduleItem>>> =
            upstream.map { sessions ->
                val selector = keySelector

                return@map sessions.groupBy(selector)
            }

    /**
     * Subclasses can override this to choose another grouping. The getter builds a fresh
     * TimeKeySelector each time it is read, so each emission gets its own selector.
     */
    protected open val keySelector: (ScheduleItem) -> ScheduleGroupKey
        get() = TimeKeySelector()


    private class TimeKeySelector : (ScheduleItem) -> ScheduleGroupKey {

        override fun invoke(scheduleItem: ScheduleItem): ScheduleGroupKey {
            val startTime = scheduleItem.startTime
            // A DaySessionGroup is built from the full start time; any bucketing by day depends on
            // that class.
            return if (startTime != null) DaySessionGroup(startTime) else NoTimeGroupKey
        }
    }
}
