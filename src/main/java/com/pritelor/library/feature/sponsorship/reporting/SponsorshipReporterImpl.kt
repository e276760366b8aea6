package com.pritelor.library.feature.sponsorship.reporting

import com.selbero.azimov.R
import com.selbero.azimov.Settings

/** Base URL of the promo API: setting CONFIG_sponsorship_service_base_url, read on every access. */
class SponsorshipReporterImpl : SponsorshipReporter {
    override val baseUrl: String
        get() = Settings.requireString("CONFIG_sponsorship_service_base_url", R.string.sponsorship_service_base_url)
}
