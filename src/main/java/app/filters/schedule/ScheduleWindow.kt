package app.filters.schedule

import java.time.ZonedDateTime

/**
 * Schedule marker holding a zoned start time and a zoned stop time.
 */
interface ScheduleWindow : ScheduleMarker {
    val timeStart: ZonedDateTime
    val timeStop: ZonedDateTime
}
