package app.filter.state

import app.mvi.StateReducer
import app.filters.schedule.ScheduleMarker as FilterableItem
import app.filter.model.FilterData
import app.filter.model.FilterItem
import java.io.Serializable

sealed class FilterAction : StateReducer<FilterViewState>(), Serializable {

    /**
     * Marks the start of data loading and resets any related states.
     */
    class ShowLoadingAction : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // A fresh state drops the previous data, error and applied flag, not just loading.
            return FilterViewState(loading = true)
        }
    }

    /**
     * Sets the filter data, indicating loading has ended and resetting any error state.
     * @param filterData The filter data to be set.
     */
    class SetFilterDataAction(private val filterData: FilterData) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // copy keeps the applied flag from the previous state.
            return previousState.copy(
                loading = false,
                data = filterData,
                error = null
            )
        }
    }

    /**
     * Represents an action to update the state of a specific filter item by index.
     *
     * @param index The index of the filter item within the list to be updated.
     * @param newState The new state to be set for the filter item.
     */
    data class UpdateFilterState(private val index: Int, private val newState: Any) : FilterAction() {
        /**
         * An index outside the list matches no item, so the items stay unchanged; null data stays
         * null.
         */
        override fun reduce(previousState: FilterViewState) = previousState.copy(
            data = previousState.data?.copy(
                items = previousState.data.items?.mapIndexed { i, item ->
                    if (i == index) item.copy(state = newState) else item
                } ?: previousState.data.items
            )
        )
    }

    /**
     * Creates an action to update the values of the filter state.
     *
     * Each filter item in the current filter data gets the new value at its index and is marked as selected.
     * If the filter data has no items, the items are left as they are.
     *
     * @param newValues A list of new values to apply to the filter items. Each value in the list corresponds
     *                  to a filter item at the same index in the current filter data's items list.
     */
    data class UpdateValues(private val newValues: List<Any?>) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // newValues needs at least one entry per item or indexing throws; extra entries are
            // ignored. Every item becomes selected, whatever its value.
            val updatedItems = previousState.data?.items?.mapIndexed { i, item ->
                item.copy(value = newValues[i], isSelected = true)
            }
            val updatedFilterData = previousState.data?.copy(items = updatedItems ?: previousState.data.items)

            return previousState.copy(data = updatedFilterData)
        }
    }

    /**
     * Replaces the value of the filter item at [filterIndex] and recounts the values
     * that match the predicate built from all item values.
     */
    data class Count(
        private val filterIndex: Int,
        private val newValue: Any,
        private val filterPredicate: (List<*>) -> (FilterableItem) -> Boolean
    ) :
        FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            val updatedItems = previousState.data?.items?.let {
                // Only the item at filterIndex changes and is marked not selected; an index out of
                // range changes nothing.
                it.mapIndexed { i: Int, item: FilterItem ->
                    if (i != filterIndex) item else item.copy(
                        value = newValue,
                        isSelected = false
                    )
                }
            }

            val updatedFilterData = previousState.data?.let {
                val updatedValues = updatedItems ?: it.items
                // The predicate is built from every item's value after the replacement and applied
                // to data.values; if 3 of 10 values pass, resultCount is 3.
                val resultCount = updatedItems?.let { items -> it.values.filter(filterPredicate(items.map { it.value })).size } ?: it.resultCount
                it.copy(items = updatedValues, resultCount = resultCount)
            }
            return previousState.copy(data = updatedFilterData)
        }
    }

    /**
     * Represents an action to save the current state of filters.
     * The save function is invoked with the current list of filter items, if there is one,
     * and the filters are then marked as applied.
     *
     * @param saveFunc A function that accepts the list of `FilterItem` objects and returns `Unit`.
     */
    class SaveFiltersAction(private val saveFunc: (List<FilterItem>?) -> Unit) : FilterAction() {
        override fun reduce(previousState: FilterViewState): FilterViewState {
            // saveFunc runs only when data and items are present, and runs on each reduce, yet
            // applied becomes true either way.
            previousState.data?.items?.let(saveFunc)
            return previousState.copy(
                applied = true
            )
        }
    }

    /**
     * Represents an action to handle errors that occur during the filter operation.
     * This action captures the error information and updates the filter view state accordingly.
     *
     * @param reason The Throwable instance that describes the error or reason for failure.
     */
    data class Error(private val reason: Throwable) : FilterAction() {
        /**
         * A fresh state drops the data and the applied flag along with loading.
         */
        override fun reduce(previousState: FilterViewState) = FilterViewState(error = reason)
    }
}
