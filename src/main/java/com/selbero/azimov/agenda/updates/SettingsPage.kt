package com.selbero.azimov.agenda.updates

import base.core.analytics.tracking.PageView
import com.selbero.azimov.events.NavigationRequest

internal class SettingsPage(private val nav: NavigationRequest) : PageView {

    override val path: String
        get() = nav.urlString(false)

    override val title: String?
        get() = nav.title

    override val name: String?
        get() = "settings"

    /**
     * A new empty map is returned on every read; this page tracks no extra parameters.
     */
    override val params: Map<String, Any>
        get() = LinkedHashMap()
}
