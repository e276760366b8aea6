/*
 * Exposes one app's event list through a Store that fetches from eventApi, keeps the results in
 * eventStore and holds them in a memory cache. A next-refresh time kept in GlobalPreferences
 * decides whether observeEvents starts a background fresh fetch. cacheTimestamp runs on every
 * stream: a fetched list moves that time forward, and an error resets it so the next observer
 * refetches.
 */
package com.pritelor.multievent.data

import app.catalog.CatalogSettings
import com.dropbox.android.external.store4.ExperimentalStoreApi
import com.dropbox.android.external.store4.Fetcher
import com.dropbox.android.external.store4.MemoryPolicy
import com.dropbox.android.external.store4.ResponseOrigin
import com.dropbox.android.external.store4.SourceOfTruth
import com.dropbox.android.external.store4.StoreBuilder
import com.dropbox.android.external.store4.StoreRequest
import com.dropbox.android.external.store4.StoreResponse
import com.selbero.azimov.model.GlobalPreferences
import kotlin.time.ExperimentalTime
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

@OptIn(ExperimentalStoreApi::class, ExperimentalCoroutinesApi::class, ExperimentalTime::class)
class DefaultEventRepository(
    private val appCode: String,
    val megConfig: CatalogSettings,
    eventApi: EventApi,
    private val eventStore: EventStore
) : EventRepository {
    private val prefs = GlobalPreferences.getInstance()
    /**
     * The memory cache expires entries after the same refreshIntervalMillis that cacheTimestamp
     * adds to the next-refresh time.
     */
    private val store = StoreBuilder.from(
            fetcher = Fetcher.of { key: String -> eventApi.fetchEvents(key) },
            sourceOfTruth = SourceOfTruth.of(
                    reader = eventStore::getEvents,
                    writer = eventStore::saveEvents,
                    delete = null,
                    deleteAll = eventStore::deleteEvents,
            )
        )
        .cachePolicy(
            MemoryPolicy.builder<String, List<EventDTO>>()
                .setExpireAfterWrite(megConfig.refreshIntervalMillis.milliseconds)
                .build()
        )
        .build()

    override fun observeEvents(): Flow<List<EventDTO>> {
        val now = System.currentTimeMillis()
        val nextRefreshMs = prefs.getLong(KEY_NEXT_REFRESH_TIMESTAMP, 0)
        // refresh once the stored next-refresh time has passed (always when none is stored)
        val shouldRefreshCache = now >= nextRefreshMs

        // The due refresh runs apart from this stream, so an observer that lets go after the first
        // list (the catalog's use cases) does not cancel it.
        if (shouldRefreshCache) GlobalScope.launch { refreshEvents() }
        // Skipping Loading leaves Data or Error. requireData then throws on an Error, which ends
        // the observer's flow.
        return store.stream(StoreRequest.cached(appCode, false))
            .filterNot { it is StoreResponse.Loading }
            .cacheTimestamp()
            .map { it.requireData() }
    }

    /**
     * Reads eventStore directly, bypassing the memory cache. A null or empty list gives false.
     */
    override suspend fun hasEvents(): Boolean = !eventStore.getEvents(appCode).first().isNullOrEmpty()

    override suspend fun clearEvents() {
        store.clearAll()
        // Removing the key makes the stored time read as 0, so the next observeEvents triggers a
        // refresh.
        prefs.remove(KEY_NEXT_REFRESH_TIMESTAMP)
    }

    override suspend fun refreshEvents(): RefreshResult {
        return try {
            // A fresh request always goes to the fetcher. first() takes the first non-Loading
            // response.
            val response = store.stream(StoreRequest.fresh(appCode))
                .filterNot { it is StoreResponse.Loading }
                .cacheTimestamp()
                .first()
            response.throwIfError()

            val events = response.dataOrNull()
            // The flag is true only for an empty fetched list. Null data gives false.
            RefreshResult.Success(events?.isEmpty() ?: false)
        } catch (e: CancellationException) {
            // Rethrown so that cancellation stops the caller rather than being reported as a
            // Failure.
            throw e
        } catch (e: Throwable) {
            RefreshResult.Failure(e)
        }
    }

    override suspend fun saveEvent(event: EventDTO): Boolean {
        // drop the cached entry for this app before updating the stored event
        store.clear(appCode)
        return eventStore.updateEvent(event)
    }

    /**
     * Example: with a 60000 ms interval, data fetched at 1000 stores 61000. Cached or disk
     * responses leave the time unchanged.
     */
    private fun <T> Flow<StoreResponse<T>>.cacheTimestamp(): Flow<StoreResponse<T>> {
        return onEach { response ->
            if (response is StoreResponse.Data && response.origin == ResponseOrigin.Fetcher) {
                val refreshMs = System.currentTimeMillis() + megConfig.refreshIntervalMillis
                prefs.putLong(KEY_NEXT_REFRESH_TIMESTAMP, refreshMs)
            } else if (response is StoreResponse.Error) {
                clearCacheTimestamp()
            }
        }
    }

    private fun clearCacheTimestamp() {
        // Zero is never later than the current time, so the next observeEvents refreshes.
        prefs.putLong(KEY_NEXT_REFRESH_TIMESTAMP, 0L)
    }

    companion object {
        private const val KEY_NEXT_REFRESH_TIMESTAMP = "com.pritelor.multievent.cluster.timestamp"
    }
}
