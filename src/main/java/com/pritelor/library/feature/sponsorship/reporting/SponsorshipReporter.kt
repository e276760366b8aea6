package com.pritelor.library.feature.sponsorship.reporting

import com.pritelor.library.feature.sponsorship.config.SponsorshipConfig

/** The sponsorship settings handed to the promo service. */
interface SponsorshipReporter : SponsorshipConfig
