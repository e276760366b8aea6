/*
 * Reports the attendee list screen to analytics under a fixed name; title and path are read from
 * the navigation request, and parameters are always empty.
 */
package com.selbero.azimov.agenda.updates

import com.selbero.azimov.events.NavigationRequest
import shared.core.analytics.model.ScreenView

class AttendeeListScreenView(private val nav: NavigationRequest) : ScreenView {
    override val name: String
        get() = "attendee list"
    override val title: String?
        get() = nav.title

    override val path: String
        get() = nav.urlString(false)

    override val parameters: Map<String, Any>
        get() = mutableMapOf()
}
