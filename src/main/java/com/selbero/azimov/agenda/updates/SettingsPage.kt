/*
 * Describes the settings screen for analytics, taking path and title from the navigation request
 * and using the fixed name "settings".
 */
package com.selbero.azimov.agenda.updates

import shared.core.analytics.model.ScreenView
import com.selbero.azimov.events.NavigationRequest

internal class SettingsPage(private val nav: NavigationRequest) : ScreenView {

    override val path: String
        get() = nav.urlString(false)

    override val title: String?
        get() = nav.title

    override val name: String
        get() = "settings"

    /**
     * Builds a new empty map on every read, so this screen carries no parameters.
     */
    override val parameters: Map<String, Any>
        get() = LinkedHashMap()
}
