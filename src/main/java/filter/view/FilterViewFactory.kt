/*
 * Maps each FilterType object to a widget class. FilterType is an open interface rather than a
 * sealed one, so any other implementation falls to else and yields null, which the fragment keeps
 * as an empty slot.
 */
package filter.view

import android.content.Context
import filter.type.FilterType
import com.pritelor.library.feature.filters.view.widget.RangeFilterView
import com.pritelor.library.feature.filters.view.widget.SliderFilterView
import com.pritelor.library.feature.filters.view.widget.ToggleFilterView

open class FilterViewFactory : FilterViewFactoryApi {

    override fun createFilterView(
        filterType: FilterType,
        context: Context
    ): FilterView? {
        return when (filterType) {
            FilterType.ListType -> RangeFilterView(context)
            FilterType.ToggleType -> ToggleFilterView(context)
            FilterType.RangeType -> SliderFilterView(context)
            else -> null
        }
    }
}
