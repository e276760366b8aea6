package com.selbero.azimov.answers

import app.analytics.tracking.EventSink
import com.selbero.azimov.model.Listing

/**
 * An event to log when a user clicks on an advertising banner
 */
class AdBannerClickEvent(
    private val banner: Listing
) : EventSink {
    /**
     * The .v1 suffix is part of the logged event name.
     */
    private val eventName: String = "ad_banner_click.v1"
    override val name: String
        get() = eventName

    override val parameters: Map<String, Any?> get() {
        // The serial is sent as text, and the url value is the banner description.
        return mapOf(
            "identifier" to banner.serial.toString(),
            "name" to banner.name(),
            "url" to banner.getDescription()
        )
    }
}
