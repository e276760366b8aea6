/*
 * Describes a gap in the schedule on a given day, running from timeStart to timeStop, with a
 * session count that defaults to zero.
 */
package app.schedule.model

import app.component.shortcut.ObjectIdentifier
import app.schedule.model2.NamedScheduleItem
import java.time.ZonedDateTime

data class DefaultScheduleGapItem(
    override val id: ObjectIdentifier,
    override val name: String = "",
    override val day: ZonedDateTime,
    override val timeStart: ZonedDateTime,
    override val timeStop: ZonedDateTime,
    val sessionCount: Int = 0,
) : NamedScheduleItem
