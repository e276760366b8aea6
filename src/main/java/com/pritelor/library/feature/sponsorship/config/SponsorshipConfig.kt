package com.pritelor.library.feature.sponsorship.config

/** Where the sponsorship promo is fetched from. */
interface SponsorshipConfig {
    val baseUrl: String
}
