/*
 * Like the external web page view, but it builds the embedded page base with load = true; it also
 * adds the request url to the parameters.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest

/**
 * Web Page Screen View
 */
class WebPageScreenView(private val nav: NavigationRequest) :
    EmbeddedPage(nav = nav, load = true) {

    override val name: String
        get() = "web page"

    override val parameters: Map<String, Any>
        get() {
            params["url"] = nav.url
            return params
        }
}
