/*
 * Event storage contract: observe the events as a Flow, check for them, clear, refresh and save
 * single events.
 */
package com.pritelor.multievent.data

import kotlinx.coroutines.flow.Flow

interface EventRepository {
    fun observeEvents(): Flow<List<EventDTO>>
    suspend fun hasEvents(): Boolean
    suspend fun clearEvents()
    suspend fun refreshEvents(): RefreshResult
    suspend fun saveEvent(event: EventDTO): Boolean
}
