package app.analytics

import app.analytics.tracking.EventSink

/**
 * Tracks an app event, mapped to the analytics event that describes it.
 */
interface AnalyticsTrackUseCase {
    fun <T> track(event: T, mapper: (T) -> EventSink)
}
