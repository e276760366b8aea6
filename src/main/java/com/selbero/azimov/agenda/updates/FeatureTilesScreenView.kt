/*
 * Reports the feature tiles screen to analytics under a fixed name; title and path come from the
 * navigation request, and parameters stay empty.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import shared.core.analytics.model.ScreenView

class FeatureTilesScreenView(private val nav: NavigationRequest) : ScreenView {

    override val name: String
        get() = "feature tiles"

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    override val parameters: Map<String, Any>
        get() = mutableMapOf()
}
