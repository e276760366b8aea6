package app.core.feature.agenda.schedule.events

import app.analytics.tracking.EventSink

/** Analytics event: the user opened the agenda from its empty state. */
class AgendaOpenedEvent : EventSink {
    override val name = "agenda_opened"
    override val parameters = emptyMap<String, Any?>()
}
