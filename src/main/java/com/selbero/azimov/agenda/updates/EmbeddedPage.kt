package com.selbero.azimov.agenda.updates

import base.core.analytics.tracking.PageView
import com.selbero.azimov.events.NavigationRequest

internal abstract class EmbeddedPage(private val nav: NavigationRequest, embedded: Boolean) : PageView {
    // Parameters for subclasses, pre-filled with the "embedded" flag
    protected val baseParams: MutableMap<String, Any>

    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    /**
     * This runs before any subclass initializer, so "embedded" is already in baseParams when
     * subclasses read it.
     */
    init {
        baseParams = LinkedHashMap()
        baseParams["embedded"] = embedded
    }
}
