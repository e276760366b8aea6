/*
 * Converts a SessionData record into an invite-session schedule item. Its start and stop instants
 * are expressed in the zone supplied by Pictured, and the start's date at midnight serves as the
 * day.
 */
package app.agenda.schedule

import app.component.shortcut.ObjectIdentifier
import app.schedule.model.DefaultScheduleInviteSessionItem
import app.schedule.model.InviteSessionItem
import app.schedule.api.data.model.SessionData
import java.time.temporal.ChronoUnit

open class SessionScheduleMapper : Pictured() {

    open fun toSessionItem(session: SessionData): InviteSessionItem {
        val start = session.startDate.toOffsetDateTime().atZoneSameInstant(zone)
        val end = session.stopDate.toOffsetDateTime().atZoneSameInstant(zone)
        // For example, a start at 14:30 in zone becomes 00:00 of the same date in that zone.
        val day = start.truncatedTo(ChronoUnit.DAYS)
        return DefaultScheduleInviteSessionItem(
                ObjectIdentifier(ItemTypes.session, session.eventIdentifier),
                session.name,
                day,
                start,
                end,
                session.location,
                session.categories,
                pictureUrl = session.imageQuery,
                timeDisplay = session.timeDisplay)
    }
}
