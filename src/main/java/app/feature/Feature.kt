package app.feature

import app.component.ComponentListener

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
}
