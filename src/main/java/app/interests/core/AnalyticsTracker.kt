/*
 * Tracks an interest record as an interest.v1 event whose parameters are the object's id, its
 * object type and the name of its state.
 */
package app.interests.core

import app.analytics.AnalyticsTrackUseCase
import app.analytics.tracking.EventSink
import app.interests.data.InterestRecord

/** Sends an interest change to analytics ("interest.v1"). */
open class AnalyticsTracker {
    /**
     * The lambda turns the record handed to the track use case into the event.
     */
    open fun track(trackUseCase: AnalyticsTrackUseCase, record: InterestRecord) = trackUseCase.track(record) {
        object : EventSink {
            override val name = "interest.v1"
            override val parameters = mapOf<String, Any?>(
                "id" to it.objectIdentifier.id, "type" to it.objectIdentifier.objectType.type, "state" to it.state.name)
        }
    }
}
