/*
 * Placeholder schedule item for a day with no sessions, carrying a title and the day.
 */
package app.greeting.today

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.schedule.model2.ScheduleItem
import java.time.ZonedDateTime

class TodaySessionListEmpty(
    val title: String, private val day: ZonedDateTime
) :
    ScheduleItem {
    /**
     * Built once, from the "today_empty" type and the day's toString, so equal days give equal
     * identifiers.
     */
    private val emptyState = ObjectIdentifier(ObjectType("today_empty"), day.toString())

    override val startTime: ZonedDateTime
        get() = day

    override val identifier: ObjectIdentifier
        get() = emptyState

    /**
     * Only title and day decide equality, and hashCode uses the same pair.
     */
    override fun equals(other: Any?): Boolean {
        return this === other || other is TodaySessionListEmpty && this.title == other.title && this.startTime == other.startTime
    }

    override fun hashCode(): Int {
        var result = title.hashCode()
        result = 31 * result + startTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "TodaySessionListEmpty(title=$title, day=$startTime)"
    }
}
