/*
 * Keeps filter providers, semantics and view factories in three maps keyed by filter id. Semantics
 * and view-factory lookups never return null: a missing id gets a shared default, built lazily on
 * first use.
 */
package app.filters

import app.filter.Filter
import filter.view.FilterViewFactory
import filter.view.FilterViewFactoryApi
import app.filter.strings.FilterStrings

/**
 * Map-backed [FilterProvider]; unknown filter ids fall back to default semantics and view factory.
 */
open class FilterRegistry: FilterProvider {
    protected val providers = mutableMapOf<String, () -> Filter>()
    protected val filters = mutableMapOf<String, FilterViewFactoryApi>()
    protected val semantics = mutableMapOf<String, FilterStrings>()
    protected val defaultFilter by lazy(::FilterViewFactory)
    protected val defaultSemantics by lazy(::FilterStrings)

    override fun register(filterId: String, provider: () -> Filter) {
        // Registering the same id again replaces the earlier provider.
        providers[filterId] = provider
    }

    override fun create(filterId: String): Filter? {
        // Invokes the stored provider on every call and returns null for an unregistered id.
        return providers[filterId]?.invoke()
    }

    override fun registerSemantics(filterId: String, semantics: FilterStrings) {
        this.semantics[filterId] = semantics
    }

    override fun semanticsFor(filterId: String?): FilterStrings {
        // A null or unknown id yields defaultSemantics.
        return semantics[filterId] ?: defaultSemantics
    }

    override fun filterFor(filterId: String?): FilterViewFactoryApi {
        return filters[filterId] ?: defaultFilter
    }
}
