package app.core.component.navigation.drawer.primary

/**
 * The primary drawer component of the navigation component (the side menu itself is built by
 * platform.core.app.navigation.menu.MenuView).
 */
open class PrimaryComponent
