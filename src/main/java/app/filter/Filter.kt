package app.filter

import app.filters.schedule.ScheduleMarker
import app.filters.value.FilterValue
import io.reactivex.Observable

/**
 * Filter represents a group of [FilterItem]s
 */
interface Filter {

    /**
     * Filter ID
     */
    val filterId: String

    /**
     * List of item that represents the filter
     *
     * ### NOTE ###
     * the names of filter items have to be unique
     */
    val items: List<FilterItem<*, *>>

    /**
     * Observe the predicate each time the stored values change
     */
    fun observePredicate(): Observable<(ScheduleMarker) -> Boolean>

    /**
     * Observe changes of the filter items' sources
     */
    fun observeCombinedValues(): Observable<List<*>>

    /**
     * Values in the same order as items, one per item; buildPredicate reads them by index, so the
     * order must match.
     */
    fun allValues(): Observable<List<*>>

    /**
     * Emits true while the stored values differ from every item's own selection, taken as the
     * unfiltered state.
     */
    fun observeChanged(): Observable<Boolean>

    fun observeFilterables(): Observable<List<ScheduleMarker>>

    /**
     * Build the filter predicate for the given values
     * @param currentValues list representing item values
     * @return              a filter applicable to a list
     */
    fun buildPredicate(currentValues: List<*>): (ScheduleMarker) -> Boolean

    /**
     * Update Filter state
     * @param values values to update with
     */
    fun setValues(values: List<FilterValue<*>>)
}
