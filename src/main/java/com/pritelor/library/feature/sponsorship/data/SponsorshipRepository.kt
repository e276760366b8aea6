package com.pritelor.library.feature.sponsorship.data

import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship

/** The current promo: the cached one, or null while a fetch is under way. */
interface SponsorshipRepository {
    fun getSponsorship(): Sponsorship?
}
