/*
 * Map key naming one day group by its header title and day.
 */
package app.greeting.today

import app.schedule.model2.ScheduleGroupKey
import java.time.ZonedDateTime

class TodaySessionListGroup(private val title: String, private val day: ZonedDateTime) : ScheduleGroupKey {

    fun getDay(): ZonedDateTime {
        return day
    }

    fun getTitle(): String {
        return title
    }

    override fun equals(other: Any?): Boolean {
        // ZonedDateTime equality also compares the zone, so the same instant in two zones gives
        // two different keys.
        return this === other || other is TodaySessionListGroup && this.title == other.title && this.day == other.day
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + day.hashCode()
        return result
    }

    override fun toString(): String {
        return "TodaySessionListGroup(title=$title, day=$day)"
    }
}
