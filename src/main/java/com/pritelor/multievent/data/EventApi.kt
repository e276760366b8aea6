/*
 * Suspending source of the events for one cluster id.
 */
package com.pritelor.multievent.data

interface EventApi {
    suspend fun fetchEvents(clusterId: String): List<EventDTO>
}
