/*
 * Builds the schedule filters from one shared stream of filterable sessions. allItems keeps only
 * FilteredSessionItem entries that are not ExcludedFilterable, and the same stream feeds both the
 * temporal filter and observeFilterables, so both see one list. The venue and session-category
 * filters take their data from their own use cases.
 */
package e.c.n.a.g.filters

import app.Lazies
import app.filters.schedule.ScheduleMarker
import app.filter.FilterBase
import app.filter.FilterItem
import e.c.n.a.g.semantics.ScheduleSemantics
import app.agenda.schedule.ScheduleSessionTransformer
import app.agenda.schedule.SessionCategoryUseCase
import app.schedule.model.ExcludedFilterable
import app.schedule.model.FilteredSessionItem
import app.schedule.repository.ScheduleFetcher
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class ScheduleFilterList(
    filterId: String,
    protected open val allTemporalItemsUseCase: ScheduleFetcher,
    protected open val allSessionCategoriesUseCase: SessionCategoryUseCase,
    protected open val allVenueCategoriesUseCase: ScheduleSessionTransformer,
    protected open val semantics: ScheduleSemantics
) : FilterBase(filterId) {

    /** contains all filterable session items, shared between subscribers */
    private val allItems by Lazies.lazyProperty {
        // replay(1).refCount() shares one upstream subscription while any subscriber remains and
        // hands late subscribers the latest list; once the last one leaves, the next subscriber
        // triggers a new fetch.
        allTemporalItemsUseCase.fetch()
                .map { it.filter { it is FilteredSessionItem && it !is ExcludedFilterable } }
                .replay(1)
                .refCount()
    }

    /** ensures that only FilteredSessionItems pass
     *  the filter predicate */
    override fun buildPredicate(currentValues: List<Any?>): (ScheduleMarker) -> Boolean {
        val basePredicate = super.buildPredicate(currentValues)
        return { basePredicate.invoke(it) && it is FilteredSessionItem }
    }

    /** starts with all items */
    override fun observeFilterables(): Observable<List<ScheduleMarker>>
            = allItems.cast()

    /**
     * Returns temporal, venue category, then session category in that order, constructing new
     * filter instances on every call.
     */
    override fun createItems(): List<FilterItem<*, *>> = listOf(

            // temporal filter
            SessionTemporalFilter(semantics, allItems),

            // venue category filter
            VenueCategoryFilter(semantics, allVenueCategoriesUseCase),

            // session category filter
            SessionCategoryFilter(semantics, allSessionCategoriesUseCase)
    )
}
