/*
 * Holds one promo and hides it once expiresAt is no longer after now.
 */
package com.pritelor.library.feature.sponsorship.data.cache

import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship

/** Keeps the last fetched promo until it expires. */
class SponsorshipCache {
    /**
     * Volatile, so a put on one thread is seen by a get on another.
     */
    @Volatile
    private var sponsorship: Sponsorship? = null

    /**
     * Equal times count as expired: expiresAt 1000 at now 1000 gives null.
     */
    fun get(now: Long = System.currentTimeMillis()): Sponsorship? = sponsorship?.takeIf { it.expiresAt > now }

    fun put(value: Sponsorship?) {
        sponsorship = value
    }
}
