/*
 * Identifiable schedule entry that carries a zoned start time.
 */
package app.schedule.model2

import app.component.shortcut.Identifiable
import java.time.ZonedDateTime

interface ScheduleItem : Identifiable {
    val startTime: ZonedDateTime
}
