package com.pritelor.library.feature.sponsorship.data.remote

import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship

/** Fetches the sponsorship promo; null when there is none or it can't be had. */
interface SponsorshipService {
    suspend fun get(): Sponsorship?
}
