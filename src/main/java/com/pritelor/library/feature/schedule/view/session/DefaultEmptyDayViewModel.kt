/*
 * Represents a titled schedule item for a day that may be null. Its key depends on the day alone,
 * while equality also compares title and subtitle.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

class DefaultEmptyDayViewModel(
    override val title: String,
    override val subtitle: String,
    override val day: ZonedDateTime?
): ScheduleTitledItem {

    /**
     * Built once at construction, so key returns the same EmptyDayId every time. Two items for the
     * same day share an equal key even when their titles differ.
     */
    private val emptyDayId = EmptyDayId(day)

    override val key: EmptyDayId
        get() = emptyDayId

    override fun equals(other: Any?): Boolean {
        return this === other || (other is DefaultEmptyDayViewModel
                && title == other.title
                && subtitle == other.subtitle
                && day == other.day)
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + subtitle.hashCode()
        result = 31 * result + (day?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DefaultScheduleEmptyDayViewModel(title=$title, subtitle=$subtitle, day=$day)"
    }

    /**
     * A null day is allowed: two EmptyDayId(null) values are equal and both hash to 0.
     */
    class EmptyDayId(
        private val day: ZonedDateTime?
    ) {
        override fun equals(other: Any?): Boolean {
            return this === other || (other is EmptyDayId
                    && day == other.day)
        }

        override fun hashCode(): Int {
            return day?.hashCode() ?: 0
        }

        override fun toString(): String {
            return "EmptyDayId(day=$day)"
        }
    }
}
