package app.filter

import app.filters.repository.FilterRepository
import app.filters.repository.FilterStore
import app.filters.schedule.ScheduleMarker
import app.filters.value.FilterValue
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * FilterBase implementation that provides access to the underlying filter repository
 */
abstract class FilterBase internal constructor(
        override val filterId: String,
        protected open val filterRepo: FilterStore = FilterRepository(filterId),
) : Filter {

    /**
     * Method for creating filter items
     * @return list of filter items
     */
    protected abstract fun createItems(): List<FilterItem<*, *>>

    override fun setValues(values: List<FilterValue<*>>) {
        filterRepo.save(values)
    }

    /**
     * Predicate changes each time the stored values change
     */
    override fun observePredicate(): Observable<(ScheduleMarker) -> Boolean> =
        allValues()
                .map(Function { values -> buildPredicate(values) })

    /**
     * items calls createItems on every access, so each item's name and selection are read fresh
     * before asking the store.
     */
    override fun allValues(): Observable<List<*>> {

        val values = items
                .map { FilterValue(it.name, it.selection) }

        // Identical consecutive lists are dropped, so observePredicate and observeChanged emit
        // only on real changes.
        return filterRepo
                .observe(values)
                .distinctUntilChanged()
    }

    /**
     * Compared position by position. With a category item stored as [] and a time item stored as
     * 0..1440, this yields false.
     */
    override fun observeChanged(): Observable<Boolean> =
            allValues().map(Function { valueList ->
                valueList != items.map { it.selection }
            })

    override fun observeCombinedValues(): Observable<List<*>> {

        val sources: List<Observable<*>> = items
                .map { it.observeSource() }

        // combineLatest emits only after every item's source has emitted at least once, then on
        // each later source emission.
        return Observable
                .combineLatest(sources, ArrayToList)
    }

    /**
     * converts the array of latest source values into a list
     */
    private object ArrayToList : Function<Array<Any>, List<*>> {
        override fun apply(it: Array<Any>): List<*> =
                it.toList()
    }

    /**
     * Build the filter predicate for the given values
     * @param currentValues list representing item values
     * @return              a filter applicable to a list
     */
    override fun buildPredicate(currentValues: List<*>): (ScheduleMarker) -> Boolean =
        items
                .mapIndexed { i, item -> item.createPredicate(currentValues[i]) }
                .reduce { acc, next -> { it -> acc(it) && next(it) } }

    /**
     * creates the items on each access, using only unique item names
     */
    override val items: List<FilterItem<*, *>>
        get() = createItems()
                .distinctBy { it.name }
}
