/*
 * Merges the item lists from all sources into one list ordered by start time and then by name.
 */
package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import app.schedule.repository.ScheduleFetcher
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

/**
 * Returns a list of temporalItems
 */
open class SortedScheduleItemsUseCase(private val allTemporalItemUseCases: List<ScheduleItemsSource>) : ScheduleFetcher {

    /**
     * combineLatest emits only after every source has emitted once, then again on each later
     * emission from any source. With no sources it completes without emitting.
     */
    override fun fetch(): Observable<List<NamedScheduleItem>> {
        return Observable.combineLatest<List<NamedScheduleItem>, List<Any>>(allTemporalItemUseCases.map { it.loadSessionItems() }, { it.toList() }).cast<List<List<NamedScheduleItem>>>()
                .map { it.toList().flatten().sortedWith(createComparator()) }
    }


    /**
     * Ties on start time fall back to the name. For example, 8:00 "Zeta", 9:00 "beta" and 9:00
     * "Alpha" sort as Zeta, Alpha, beta.
     */
    protected open fun createComparator(): Comparator<NamedScheduleItem> {
        return compareBy<NamedScheduleItem>(
                ItemStartSortKey,
                ItemNameSortKey
        )
    }

    private object ItemStartSortKey : (NamedScheduleItem) -> Comparable<*> {
        override fun invoke(sessionItem: NamedScheduleItem): Comparable<*> = sessionItem.startTime
    }

    private object ItemNameSortKey : (NamedScheduleItem) -> Comparable<*> {
        /**
         * Lowercasing in the default locale makes the name order ignore case.
         */
        override fun invoke(sessionItem: NamedScheduleItem): Comparable<*> = sessionItem.name.lowercase(java.util.Locale.getDefault())
    }
}
