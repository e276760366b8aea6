package filter.view

import app.filter.Filter
import app.filter.model.FilterData
import app.filter.model.FilterItem
import app.filter.state.FilterAction
import app.filter.state.FilterViewState
import app.filters.FilterProvider
import app.filters.schedule.ScheduleMarker
import app.filters.value.FilterValue
import app.mvi.MviViewModel
import com.pritelor.library.feature.filters.view.intent.FilterIntent
import io.reactivex.Observable
import io.reactivex.functions.Function3

/**
 * View model of the filter screen: loads the filter the registry makes for the screen's filter id,
 * counts the items the chosen values keep, and saves them on Apply.
 */
open class FilterViewModel(protected val registry: FilterProvider) :
    MviViewModel<FilterIntent, FilterViewState, FilterAction>() {

    protected var filter: Filter? = null

    override val initialState: FilterViewState = FilterViewState()
    override val initialIntent: FilterIntent = FilterIntent.Init

    /** Every state of the screen, the latest first to a new subscriber. */
    val filterViewState: Observable<FilterViewState>
        get() = states

    override fun mapIntent(intent: FilterIntent): Observable<FilterAction> {
        val filter = filter
        return when (intent) {
            is FilterIntent.Init -> Observable.just(FilterAction.ShowLoadingAction())
            is FilterIntent.Load -> load(intent.filterId)
            is FilterIntent.StateChanged -> Observable.just(FilterAction.UpdateFilterState(intent.index, intent.state))
            is FilterIntent.SelectionChanged -> if (filter == null) Observable.empty() else
                Observable.just(FilterAction.Count(intent.index, intent.value, filter::buildPredicate))
            is FilterIntent.Reset -> if (filter == null) Observable.empty() else {
                val defaults = filter.items.map { it.selection }
                // The values are set first, then counted again with all of them.
                Observable.fromIterable(listOfNotNull(FilterAction.UpdateValues(defaults),
                    defaults.firstOrNull()?.let { FilterAction.Count(0, it, filter::buildPredicate) }))
            }
            is FilterIntent.Apply -> if (filter == null) Observable.empty() else
                Observable.just(FilterAction.SaveFiltersAction { items -> save(filter, items.orEmpty()) })
        }
    }

    /** The filter's options, its saved values and the items it applies to, read once. */
    protected open fun load(filterId: String?): Observable<FilterAction> {
        val filter = filterId?.let(registry::create)
            ?: return Observable.just(FilterAction.Error(IllegalArgumentException("No filter for $filterId")))
        this.filter = filter
        val items = filter.items
        return Observable.combineLatest(filter.observeCombinedValues(), filter.allValues(), filter.observeFilterables(),
            Function3<List<*>, List<*>, List<ScheduleMarker>, FilterAction> { options, values, filterables ->
                val predicate = filter.buildPredicate(values)
                FilterAction.SetFilterDataAction(FilterData(
                    items.mapIndexed { i, item ->
                        FilterItem(item.title, item.selectionMode, options[i] ?: Unit, value = values[i], isSelected = true)
                    },
                    filterables, filterables.count(predicate)))
            })
            .take(1)
            .startWith(FilterAction.ShowLoadingAction())
            .onErrorReturn { FilterAction.Error(it) }
    }

    protected open fun save(filter: Filter, items: List<FilterItem>) {
        filter.setValues(filter.items.mapIndexed { i, item -> FilterValue(item.name, items.getOrNull(i)?.value) })
    }
}
