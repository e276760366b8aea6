package app.schedule.model

import java.time.ZonedDateTime

/** A day of the event (local midnight) and whether it has sessions to show. */
interface EventDay {
    val day: ZonedDateTime
    fun hasSessions(): Boolean
}
