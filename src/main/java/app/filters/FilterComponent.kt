/*
 * Payload whose only state is a FilterRegistry exposed as its FilterProvider; its onReady hook
 * does nothing.
 */
package app.filters

import app.component.Payload

open class FilterComponent : Payload {
    val registry: FilterProvider = FilterRegistry()

    override fun onReady() {

    }
}
