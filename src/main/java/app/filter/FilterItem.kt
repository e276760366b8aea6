package app.filter

import app.filters.schedule.ScheduleMarker
import filter.type.FilterType
import io.reactivex.Observable

/**
 * An item of a filter represents predicate building functionality and
 * selection UI representation
 */
interface FilterItem<D, S> {

    /**
     * Title of the filter
     */
    val title: String

    /**
     * Name of the filter
     */
    val name: String

    /**
     * Selection mode of the filter item
     */
    val selectionMode: FilterType

    /**
     * Current selection of the item
     */
    val selection: S

    /**
     * Method to select data for the filter items
     * @return data source for the filter item
     */
    fun observeSource(): Observable<D>

    /**
     * Builds the predicate that filters items by the given value
     * @param value     current value to filter with
     * @return          filter function to use
     */
    fun createPredicate(value: Any?): (ScheduleMarker) -> Boolean
}
