/*
 * Reports the user profile screen to analytics under a fixed name, with title and path from the
 * navigation request and an empty parameter map.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import shared.core.analytics.model.ScreenView

class UserProfileScreenView(private val nav: NavigationRequest) : ScreenView {

    override val name: String
        get() = "user profile"

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    override val parameters: Map<String, Any>
        get() = mutableMapOf()
}
