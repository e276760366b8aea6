/*
 * Uses a day's timestamp as a group key; two keys are equal only when both the date-time and the
 * zone match.
 */
package app.schedule.model

import app.schedule.model2.ScheduleGroupKey
import java.time.ZonedDateTime

data class DaySessionGroup(
    val day: ZonedDateTime,
) : ScheduleGroupKey
