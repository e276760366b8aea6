/*
 * Builds the schedule item of one private session from its SessionData. Start and stop are moved
 * to the same instants in the inherited zone, and the item's day is the start truncated to
 * midnight there.
 */
package app.agenda.schedule

import app.component.shortcut.ObjectIdentifier
import app.schedule.api.data.model.SessionData
import app.schedule.model.DefaultSchedulePrivateSessionItem
import java.time.temporal.ChronoUnit

/** Makes the schedule item of a private session, its times in the device's zone. */
open class PrivateSessionTransformer : Pictured() {
    open fun transform(session: SessionData): DefaultSchedulePrivateSessionItem {
        // The instant stays the same while the local clock changes. A 23:30 UTC start in a UTC+2
        // zone becomes 01:30 the next day, and that next day is the item's day.
        val start = session.startDate.toOffsetDateTime().atZoneSameInstant(zone)
        return DefaultSchedulePrivateSessionItem(
                ObjectIdentifier(ItemTypes.privateSession, session.eventIdentifier),
                session.name,
                start.truncatedTo(ChronoUnit.DAYS),
                start,
                session.stopDate.toOffsetDateTime().atZoneSameInstant(zone),
                session.location,
                session.categories,
                pictureUrl = session.imageQuery,
                timeDisplay = session.timeDisplay)
    }
}
