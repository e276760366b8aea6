/*
 * Holds a day together with a flag that hasSessions() reports back.
 */
package app.schedule.model

import java.time.ZonedDateTime

data class DefaultEventDay(
    override val day: ZonedDateTime,
    private val hasSessions: Boolean,
) : EventDay {
    override fun hasSessions(): Boolean = hasSessions
}
