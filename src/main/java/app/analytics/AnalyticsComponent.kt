package app.analytics

import app.component.Payload

/**
 * The analytics of the app.
 */
interface AnalyticsComponent : Payload {
    val analyticsTrackUseCase: AnalyticsTrackUseCase

    /**
     * Starts sending the tracked events.
     */
    fun start()
}
