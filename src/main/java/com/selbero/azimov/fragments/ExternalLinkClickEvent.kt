/*
 * Analytics event for opening an external link; its parameters are rebuilt from the navigation
 * request on each read.
 */
package com.selbero.azimov.fragments

import com.selbero.azimov.events.NavigationRequest
import app.analytics.tracking.EventSink

/**
 * External Link Click Event
 */
class ExternalLinkClickEvent(private val nav: NavigationRequest) : EventSink {

    override val name: String = "external_link_click.v1"

    override val parameters: Map<String, Any>
        get() = mutableMapOf<String, Any>().apply {
            put("url", nav.url)
            // A menuItemId of -1 or lower leaves out both menuItemId and text, so -1 gives only
            // url, while 0 adds all three.
            if (nav.menuItemId > -1) {
                put("menuItemId", nav.menuItemId)
                put("text", nav.text)
            }
        }
}
