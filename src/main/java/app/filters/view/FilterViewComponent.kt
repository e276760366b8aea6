/*
 * Provides the filter screen at /filters: its fragment, a factory that builds FilterViewModel from
 * the registry of the product's FilterComponent, and a theme. Subclasses can override the factory
 * and the theme.
 */
package app.filters.view

import android.content.Context
import androidx.lifecycle.ViewModel
import app.component.shortcut.ProductManager
import app.feature.Feature
import app.filters.FilterComponent
import app.mvi.ViewModelFactory
import filter.view.FilterFragment
import filter.view.FilterViewModel
import filter.view.theme.DefaultFilterTheme
import filter.view.theme.Theme

/** The filter screen: its fragment, its view model (on the registry of [FilterComponent]) and its theme. */
open class FilterViewComponent(protected val product: ProductManager) : Feature {

    override val path: String = "/filters"

    override fun createFragment() = FilterFragment()

    open val viewModelFactory: ViewModelFactory = object : ViewModelFactory() {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            // FilterViewModel is the only class this factory builds; any other class throws below.
            if (modelClass == FilterViewModel::class.java) {
                // The FilterComponent is looked up each time a view model is created, not when
                // this component is built.
                return FilterViewModel(product.getComponent(FilterComponent::class.java).registry) as T
            }
            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    open fun themeFor(context: Context): Theme = DefaultFilterTheme(context)
}
