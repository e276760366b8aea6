package app.interests.core.data

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType

/** Schedule facts the interests need: the identifier a session goes by given its session type. */
interface ScheduleSource {
    fun identify(session: ObjectIdentifier, sessionType: String?): ObjectIdentifier
}

/** A private or invite session goes by that type; any other session keeps its identifier. */
class ScheduleSourceImpl : ScheduleSource {
    override fun identify(session: ObjectIdentifier, sessionType: String?): ObjectIdentifier =
        if (sessionType == null) session else ObjectIdentifier(ObjectType(sessionType), session.id)
}
