package shared.core.analytics.model

import app.analytics.tracking.EventSink

/**
 * A screen the user saw: its title and path, tracked as an analytics event.
 */
interface ScreenView : EventSink {
    val title: String?
    val path: String
}
