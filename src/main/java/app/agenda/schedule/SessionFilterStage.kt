/*
 * Marks sessions that fail the current session filter. apply pairs each item list with the latest
 * predicate from the filter use case and re-emits the list whenever either one changes. Only items
 * that are both ScheduleMarker and FilteredSessionItem, and not ExcludedFilterable, are tested.
 * The stage is named by the filter's id.
 */
package app.agenda.schedule

import app.filter.Filter
import app.filters.schedule.ScheduleMarker
import app.schedule.repository.ScheduleItemsNamer
import app.schedule.model2.FilteredScheduleItem
import app.schedule.model2.ScheduleItem
import app.schedule.model.ExcludedFilterable
import app.schedule.model.FilteredSessionItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.cast

open class SessionFilterStage(
    protected open val sessionFiltersUseCase: Filter
): ScheduleItemsNamer {

    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> {
        // Nothing is emitted until both an item list and a first predicate have arrived. A later
        // predicate change re-runs the marking on the last item list.
        return Observables.combineLatest(upstream, sessionFiltersUseCase.observePredicate())
                .map { (filteredItems, predicate) ->
                    // Keeps every item; filterable sessions failing the predicate are marked as filtered
                    filteredItems
                        .mapNotNull { item ->
                            if (item is ScheduleMarker && item is FilteredSessionItem
                                /* Check for excluded items */
                                    && item !is ExcludedFilterable
                            ){
                                if (!predicate(item)) {
                                    FilteredScheduleItem(item)
                                } else {
                                    item
                                }
                            } else {
                                // Anything that is not a non-excluded ScheduleMarker and
                                // FilteredSessionItem passes through unfiltered.
                                item
                            }
                        }
                }
                .cast<List<ScheduleItem>>()
    }

    override fun getName() = sessionFiltersUseCase.filterId
}
