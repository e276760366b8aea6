/*
 * Analytics event for a banner being shown, carrying the listing's serial as text and its name.
 */
package com.selbero.azimov.answers

import app.analytics.tracking.EventSink
import com.selbero.azimov.model.Listing

/**
 * An event to log when an advertising banner is shown
 */
class AdBannerImpressionEvent(
    private val banner: Listing
) : EventSink {
    private val eventName: String = "ad_banner_impression.v1"
    override val name: String
        get() = eventName

    /**
     * The map is rebuilt from the listing on every read.
     */
    override val parameters: Map<String, Any?> get() {
        return mapOf(
            "identifier" to banner.serial.toString(),
            "name" to banner.name()
        )
    }
}
