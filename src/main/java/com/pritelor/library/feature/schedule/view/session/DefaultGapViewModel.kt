/*
 * Describes a timed schedule item with its own identifier, a name, its day, and start and stop
 * times, exposing sessionCount as slotIndex.
 */
package com.pritelor.library.feature.schedule.view.session

import app.component.shortcut.ObjectIdentifier
import java.time.ZonedDateTime

class DefaultGapViewModel(
    private val id: ObjectIdentifier,
    val name: String,
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    private val sessionCount: Int
): ScheduleTimedItem {
    /**
     * slotIndex is the sessionCount passed in, unchanged.
     */
    override val slotIndex: Int
        get() = sessionCount

    /**
     * key is the identifier alone, while equals and hashCode also compare name, day, both times
     * and slotIndex. Two items that share an id but differ in any other field share a key yet are
     * unequal.
     */
    override val key: ObjectIdentifier
        get() = id

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DefaultGapViewModel
                && key == other.key
                && name == other.name
                && day == other.day
                && timeStart == other.timeStart
                && timeStop == other.timeStop
                && slotIndex == other.slotIndex)
    }

    override fun hashCode(): Int {
        var result = key.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + day.hashCode()
        result = 31 * result + timeStart.hashCode()
        result = 31 * result + timeStop.hashCode()
        result = 31 * result + slotIndex.hashCode()
        return result
    }

    override fun toString(): String {
        return "DefaultScheduleGapViewModel(id=$key, name=$name, day=$day, timeStart=$timeStart, timeStop=$timeStop, sessionCount=$slotIndex)"
    }
}
