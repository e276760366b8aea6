/*
 * Reports the action links screen to analytics under a fixed name, taking title and path from the
 * navigation request on each read, with no parameters.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import shared.core.analytics.model.ScreenView

/**
 * Action Links Screen View
 */
class ActionLinksScreenView(private val nav: NavigationRequest) : ScreenView {

    override val name: String
        get() = "action links"

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    override val parameters: Map<String, Any>
        get() = mutableMapOf()
}
