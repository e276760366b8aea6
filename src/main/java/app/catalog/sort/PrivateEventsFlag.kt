package app.catalog.sort

import com.pritelor.multievent.data.EventDto
import com.selbero.azimov.model.mainthread.MainThreadBus

class PrivateEventsFlag(val value: Boolean) {
    companion object {
        /**
         * Posts true when any event lacks a private code; an empty list posts false.
         */
        fun publish(events : List<EventDto>) {
            MainThreadBus.post(
                PrivateEventsFlag(
                    events.firstOrNull { !it.hasPrivateCode } != null
                )
            )
        }
    }
}
