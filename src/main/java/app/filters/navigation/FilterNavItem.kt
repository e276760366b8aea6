/*
 * Screen info for the filters screen: a fixed name, a path built from the navigation request, a
 * title and empty attributes.
 */
package app.filters.navigation

import app.core.screen.ScreenInfo
import com.selbero.azimov.events.NavigationRequest

class FilterNavItem(nav: NavigationRequest, override val title: String?) : ScreenInfo {
    override val name: String = "filters"
    override val path: String = nav.urlString(false)
    private val extras = mapOf<String, Any>()

    override fun attributes() = extras
}
