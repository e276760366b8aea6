/*
 * Posts a Boolean to MainThreadBus: true when any event lacks private codes, false for an empty or
 * all-private list.
 */
package app.catalog.sort

import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.model.mainthread.MainThreadBus

class PrivateEventsFlag(val value: Boolean) {
    companion object {
        fun publish(events : List<EventDTO>) {
            MainThreadBus.post(
                PrivateEventsFlag(
                    events.firstOrNull { !it.hasPrivateCodes() } != null
                )
            )
        }
    }
}
