package app.feature

import androidx.fragment.app.Fragment
import app.component.ComponentListener
import app.menu.drawer.item.ScreenTransition

/**
 * An optional component of the product, reached by its path. ProductManager initializes each
 * registered feature at startup and records its path and whether it is enabled.
 */
interface Feature : ComponentListener {
    val path: String

    val isEnabled: Boolean
        get() = true

    /**
     * The object that implements the feature; the feature itself unless it hands on to another.
     */
    val impl: Any
        get() = this

    fun initialize() {}

    /**
     * The screen opened at [path]; null when the feature has none.
     */
    fun createFragment(): Fragment? = null

    /**
     * How the feature's side-menu row is made; null for the standard row.
     */
    fun getScreenTransition(): ScreenTransition? = null
}
