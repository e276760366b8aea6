/*
 * Reports a content page view under the name "content page" through the embedded page base, built
 * with load = false, and adds the page's name and serial to the inherited parameters.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.DataContent

/**
 * Content Page Screen View
 */
class ContentPageScreenView(nav: NavigationRequest, private val htmlPage: DataContent) :
    EmbeddedPage(nav = nav, load = false) {

    override val name: String
        get() = "content page"

    override val parameters: Map<String, Any>
        get() {
            params["title"] = htmlPage.name()
            params["objectId"] = htmlPage.serial
            return params
        }
}
