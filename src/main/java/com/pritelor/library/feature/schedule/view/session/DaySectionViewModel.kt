/*
 * Marks one day in the schedule list and uses that day both as its key and as its only equality
 * field.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

class DaySectionViewModel(
    override val day: ZonedDateTime
): ScheduleTimeItem {
    /**
     * ZonedDateTime equality includes the zone, so the same instant in two zones gives two
     * different keys.
     */
    override val key: Any = day

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DaySectionViewModel
                && day == other.day)
    }

    override fun hashCode(): Int {
        return day.hashCode()
    }

    override fun toString(): String {
        return "DaySectionViewModel(day=$day)"
    }

}
