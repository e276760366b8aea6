/*
 * Serves the promo from the cache and refills it in the background, scoped to the current event.
 * Every read and every write-back of a result synchronize on this instance, so a change of event
 * and the storing of a fetch result cannot interleave.
 */
package com.pritelor.library.feature.sponsorship.data

import app.component.shortcut.AppInfoProvider
import com.pritelor.library.feature.sponsorship.data.cache.SponsorshipCache
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Answers from the cache; when it is empty or expired, starts one fetch in the background (per event)
 * whose result the next read sees.
 */
class SponsorshipRepositoryImpl(
    private val service: SponsorshipService,
    private val cache: SponsorshipCache,
    private val scope: CoroutineScope,
    private val appInfoProvider: AppInfoProvider
) : SponsorshipRepository {
    private var fetch: Job? = null
    private var eventCode: String? = null

    @Synchronized
    override fun getSponsorship(): Sponsorship? {
        val currentEvent = appInfoProvider.createAppInfo().eventCode
        // On a change of event, the old fetch is cancelled and the cache emptied, so no promo of
        // the previous event is returned. The first call also takes this path, because eventCode
        // starts null, unless the current code is null too.
        if (currentEvent != eventCode) {
            fetch?.cancel()
            fetch = null
            cache.put(null)
            eventCode = currentEvent
        }
        val cached = cache.get()
        // At most one fetch is active at a time, and reads return null while it runs.
        if (cached == null && fetch?.isActive != true) {
            fetch = scope.launch {
                val result = service.get()
                synchronized(this@SponsorshipRepositoryImpl) {
                    // A result for an event that is no longer current is discarded. A null result
                    // leaves the cache empty, so the next read starts another fetch.
                    if (eventCode == currentEvent) cache.put(result)
                }
            }
        }
        return cached
    }
}
