package app.menu.drawer.item

/**
 * Whether the feature behind a path is enabled (recorded by ProductManager for each feature); the
 * side menu leaves out the items of disabled features.
 */
open class MenuItemAdapter {

    private val enabled = mutableMapOf<String, Boolean>()

    open fun put(path: String, isEnabled: Boolean) {
        enabled[path] = isEnabled
    }

    /** Paths of no registered feature count as enabled. */
    open fun isEnabled(path: String?): Boolean = enabled[path] ?: true
}
