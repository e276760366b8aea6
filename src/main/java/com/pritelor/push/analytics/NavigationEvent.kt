package com.pritelor.push.analytics

import com.selbero.azimov.events.NavigationRequest
import shared.core.analytics.model.ScreenView

/** The screen view of a push screen, named by its path. */
class NavigationEvent(private val nav: NavigationRequest) : ScreenView {
    override val name: String get() = nav.path.trimStart('/')
    override val title: String? get() = nav.title
    override val path: String get() = nav.urlString(false)
    override val parameters: Map<String, Any> get() = mutableMapOf()
}
