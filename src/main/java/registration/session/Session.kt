package registration.session

import java.time.ZonedDateTime

/**
 * Small class to hold minimal session information for a registered session
 */
data class Session(
        val id: String,
        private val title: String,
        val timeStart: ZonedDateTime,
        val timeStop: ZonedDateTime,
)
