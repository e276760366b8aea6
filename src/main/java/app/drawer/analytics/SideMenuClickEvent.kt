/*
 * Records a side-menu click as the analytics event side_menu_navigation_click.v1, with the item's
 * link, title, params, options and menu item id as parameters.
 */
package app.drawer.analytics

import app.analytics.tracking.EventSink
import app.core.feature.navigation.drawer.model.DrawerMenuItem

/**
 * User clicked on a side menu item.
 *
 * @param drawerMenuItem Information related to the [DrawerMenuItem].
 */
class SideMenuClickEvent(
    drawerMenuItem: DrawerMenuItem,
) : EventSink {

    override val name = "side_menu_navigation_click.v1"

    /**
     * Params are null when null or empty, and options become null when they have no keys;
     * otherwise each option key maps to its value.
     */
    override val parameters = mapOf<String, Any?>(
        "link" to drawerMenuItem.link.uriString,
        "title" to drawerMenuItem.title,
        "params" to drawerMenuItem.params.takeUnless { it.isNullOrEmpty() },
        "options" to drawerMenuItem.options.takeIf { it.length() != 0 }?.let { options ->
            options.keys().asSequence().associate { it to options.get(it) }
        },
        "menuItemId" to drawerMenuItem.menuItemId,
    )
}
