package app.core.feature.sponsorship.integration.analytics

import app.analytics.tracking.EventSink

/** A tap on a sponsorship row: where (label), the link opened (action) and the sponsor's text (value). */
data class AnalyticsEvent(val eventLabel: String, val eventAction: String, val eventValue: String) : EventSink {
    override val name: String get() = "sponsorship_click"
    override val parameters: Map<String, Any?>
        get() = mapOf("event_label" to eventLabel, "event_action" to eventAction, "event_value" to eventValue)
}
