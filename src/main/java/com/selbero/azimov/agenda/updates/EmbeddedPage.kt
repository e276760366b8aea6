package com.selbero.azimov.agenda.updates

import shared.core.analytics.model.ScreenView
import com.selbero.azimov.events.NavigationRequest

abstract class EmbeddedPage(private val nav: NavigationRequest, load: Boolean) : ScreenView {
    // Parameters for subclasses, pre-filled with the "embedded" flag
    protected val params: MutableMap<String, Any>

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    /**
     * This runs before any subclass initializer, so "embedded" is already in params when
     * subclasses read it.
     */
    init {
        params = LinkedHashMap()
        params["embedded"] = load
    }
}
