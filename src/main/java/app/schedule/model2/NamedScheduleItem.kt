/*
 * A schedule item that is also a ScheduleWindow; implementers supply only name, id and day,
 * because identifier and startTime default to id and day.
 */
package app.schedule.model2

import app.component.shortcut.ObjectIdentifier
import app.filters.schedule.ScheduleWindow
import java.time.ZonedDateTime

interface NamedScheduleItem : ScheduleItem, ScheduleWindow {
    val name: String
    val id: ObjectIdentifier
    val day: ZonedDateTime
    override val identifier: ObjectIdentifier get() = id
    override val startTime: ZonedDateTime get() = day
}
