package app.interests.data

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow

/** Where interests are read and stored. */
interface InterestsSource {
    suspend fun getInterest(objectIdentifier: ObjectIdentifier): InterestRecord?

    /** False when the object is unknown. */
    suspend fun setInterest(interest: InterestRecord): Boolean

    /** private_session, invite_session, or null for a plain session. */
    suspend fun getSessionType(eventId: Long): String?

    /** The interests of these objects, again whenever the databases change. */
    fun getInterests(objectIdentifiers: List<ObjectIdentifier>): Flow<InterestRecord>
}
