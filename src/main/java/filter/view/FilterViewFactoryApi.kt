/*
 * Builds a widget for a filter type, or returns null when none fits.
 */
package filter.view

import android.content.Context
import filter.type.FilterType

interface FilterViewFactoryApi {
    fun createFilterView(
        filterType: FilterType,
        context: Context
    ): FilterView?
}
