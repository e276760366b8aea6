/*
 * Builds the schedule item of one public session. Times are converted into the inherited zone, the
 * day is the start truncated to midnight there, and the identifier pairs ItemTypes.session with
 * the event identifier.
 */
package app.agenda.schedule

import app.component.shortcut.ObjectIdentifier
import app.schedule.api.data.model.SessionData
import app.schedule.model.SessionItem
import java.time.temporal.ChronoUnit

/** Makes the schedule item of a public session, its times in the device's zone. */
open class SessionItemTransformer : Pictured() {
    open fun transform(session: SessionData): SessionItem {
        // Same instant, local clock, so an evening start in UTC can fall on the next local day.
        val start = session.startDate.toOffsetDateTime().atZoneSameInstant(zone)
        return SessionItem(
                ObjectIdentifier(ItemTypes.session, session.eventIdentifier),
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
