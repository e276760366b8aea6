package app.schedule.invite.source.model

import java.time.Instant

/** An invite session read from the schedule database. */
data class SessionData(
    val id: String,
    val code: String?,
    val start: Instant,
    val end: Instant,
    val type: String?,
    val location: String?,
    val keyName: String?
)
