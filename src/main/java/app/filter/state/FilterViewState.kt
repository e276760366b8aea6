/*
 * Immutable filter screen state holding the loading flag, filter data, error and whether the
 * filters were applied.
 */
package app.filter.state

import app.filter.model.FilterData
import com.pritelor.library.feature.schedule.view.state.ViewState

data class FilterViewState(
    override val loading: Boolean = false,
    override val data: FilterData? = null,
    override val error: Throwable? = null,
    val applied: Boolean = false,
) : ViewState<FilterData>
