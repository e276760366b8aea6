package com.pritelor.status

import com.selbero.azimov.model.Event
import com.selbero.azimov.pending.PendingTracker
import com.selbero.azimov.services.RegistrationState
import com.selbero.azimov.services.StatusDisplay

/**
 * Top-right registration status of a session in lists: a change made in this run (PendingTracker)
 * wins over the status the proxy reported; not registered shows nothing.
 */
class StatusController(persistence: ProxyDataPersistence, private val store: ProxyDataStore) {

    init {
        persistence.refresh()
    }

    fun createStatusDisplay(event: Event): StatusDisplay? {
        val status = when (PendingTracker.getInstance().getStatus(event)) {
            RegistrationState.REGISTERED -> "Registered"
            RegistrationState.UNREGISTERED -> null
            else -> store[event.originalSerial]?.takeUnless { it.equals("NotRegistered", true) }
        } ?: return null
        return StatusDisplay().apply { label = status }
    }
}
