/*
 * Turns each emitted list of schedule items into a gap-free list of EventDay values, one per date
 * from the earliest to the latest item day. apply groups the items by day and records for each day
 * whether every item is ExcludedFilterable. buildDayList then walks a DayRange between the
 * smallest and largest keys, so items on Monday and Wednesday still yield Monday, Tuesday and
 * Wednesday.
 */
package app.agenda.schedule

import app.schedule.model.DefaultEventDay
import app.schedule.model.EventDay
import app.schedule.model.ExcludedFilterable
import app.schedule.model2.NamedScheduleItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import java.time.ZonedDateTime

open class DayGroupingTransformer : GroupingTransformer {

    override fun apply(upstream: Observable<List<NamedScheduleItem>>): ObservableSource<List<EventDay>> {
        return upstream.map { temporalItems ->
            val dayMap = mutableMapOf<ZonedDateTime, Boolean>()
            // a day counts as excludable only if all of its items are
            temporalItems.groupByTo(mutableMapOf(), { it.day }).map { day ->
                dayMap[day.key] = day.value.all { it is ExcludedFilterable }
            }
            buildDayList(dayMap)
        }
    }

    protected open fun buildDayList(dayMap: Map<ZonedDateTime, Boolean>): List<EventDay> {
        // An empty item list leaves no keys, so both bounds are null and the result is an empty
        // list.
        val startDate = dayMap.keys.min()
        val endDate = dayMap.keys.max()
        val familyOfDays = HashSet(dayMap.keys)
        return if (startDate != null && endDate != null) {
            DayRange(endDate, startDate).map { eachDay ->
                val isExcluded = familyOfDays.contains(eachDay) && dayMap[eachDay] == false
                DefaultEventDay(eachDay, isExcluded)
            }
        } else {
            emptyList<DefaultEventDay>()
        }
    }


    /**
     * Takes end before start, so callers must pass the later date first.
     */
    class DayRange(val end: ZonedDateTime, val start: ZonedDateTime) : Iterable<ZonedDateTime> {
        override fun iterator(): Iterator<ZonedDateTime> {
            return DayRangeIterator()
        }

        internal inner class DayRangeIterator : Iterator<ZonedDateTime> {
            private var current = start
            override fun next(): ZonedDateTime {
                val next = current
                current = current.plusDays(1)
                return next
            }

            /**
             * Both bounds are inclusive: start equal to end yields exactly one day.
             */
            override fun hasNext(): Boolean {
                return current <= end
            }
        }
    }
}
