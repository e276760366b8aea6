/*
 * Wraps a day and whether it has sessions as a ScheduleDay, exposing them as date and isAvailable.
 * Equality and hash use both values.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

class DefaultEventDayViewModel(
    private val day: ZonedDateTime,
    private val hasSessions: Boolean
): ScheduleDay {
    override val date: ZonedDateTime
        get() = day
    override val isAvailable: Boolean
        get() = hasSessions

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DefaultEventDayViewModel
                && date == other.date
                && isAvailable == other.isAvailable)
    }

    override fun hashCode(): Int {
        var result = day.hashCode()
        // The flag adds 1 to the hash when true, so the same day with and without sessions hashes
        // one apart and compares unequal.
        result = 31 * result + (if (hasSessions) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "DefaultEventDayViewModel(day=$day, hasSessions=$hasSessions)"
    }

}
