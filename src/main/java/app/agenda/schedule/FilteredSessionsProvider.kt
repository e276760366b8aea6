/*
 * Loads the events that match a filter and turns each one into a schedule item with the
 * transformer. It then sorts them by start time and then by lower-cased name. Subclasses can
 * override comparator to change the order.
 */
package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import app.schedule.api.data.model.EventFilter
import app.schedule.api.data.EventRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast
import java.util.Locale

open class FilteredSessionsProvider(
        protected open val repository: EventRepository,
        protected open val transformer: SessionItemTransformer
) {
    open fun getFilteredSessions(filter: EventFilter) : Observable<List<NamedScheduleItem>>
            = repository.filteredEvents(filter)
            .map { sessions -> sessions.map { transformer.transform(it) } }
            .map { it.sortedWith(comparator()) }
            .toObservable()
            .cast<List<NamedScheduleItem>>()

    /**
     * Example: two items with the same start time named "beta" and "Alpha" sort as Alpha, beta,
     * because names are compared after lowercasing in the default locale.
     */
    protected open fun comparator(): Comparator<NamedScheduleItem> =
            compareBy<NamedScheduleItem>(PrimarySortKey, NameSortKey)

    private object PrimarySortKey : Function1<NamedScheduleItem, Comparable<*>> {
        override fun invoke(item: NamedScheduleItem): Comparable<*> {
            return item.startTime
        }
    }

    private object NameSortKey : Function1<NamedScheduleItem, Comparable<*>> {
        override fun invoke(item: NamedScheduleItem): Comparable<*> {
            return item.name.lowercase(Locale.getDefault())
        }
    }
}
