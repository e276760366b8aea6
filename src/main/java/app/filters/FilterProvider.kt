package app.filters

import app.filter.Filter
import filter.view.FilterViewFactoryApi
import app.filter.strings.FilterStrings

/**
 * Registry of filter providers, filter semantics and filter view factories, keyed by filter id.
 */
interface FilterProvider {
    fun register(filterId: String, filterProvider: () -> Filter)

    /**
     * Returns null when no provider is registered for the id.
     */
    fun create(filterId: String): Filter?

    fun registerSemantics(filterId: String, filterSemantics: FilterStrings)

    /**
     * A null id is allowed, so callers without a filter id still get semantics.
     */
    fun semanticsFor(filterId: String?): FilterStrings

    fun filterFor(filterId: String?): FilterViewFactoryApi
}
