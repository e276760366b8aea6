/*
 * Reports an external web page view through the embedded page base, built with load = false,
 * adding the request's url to the inherited parameters.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest

/**
 * External Web Page Screen View
 */
class ExternalWebPageScreenView(private val nav: NavigationRequest) :
    EmbeddedPage(nav = nav, load = false) {

    override val name: String
        get() = "external web page"

    override val parameters: Map<String, Any>
        get() {
            params["url"] = nav.url
            return params
        }
}
