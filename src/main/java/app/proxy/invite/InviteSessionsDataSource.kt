package app.proxy.invite

import app.filters.schedule.ScheduleMarker
import app.schedule.invite.source.model.SessionData
import io.reactivex.Flowable

/** The sessions the user is invited to (or registered / wait-listed for through an invite), registered with the schedule. */
interface InviteSessionsDataSource : ScheduleMarker {
    fun observeInviteSessions(): Flowable<List<SessionData>>
}
