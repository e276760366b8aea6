/*
 * Supplies private session events from the event repository as named schedule items. Each event
 * goes through the transformer, the result is converted to an Observable, and the list is cast to
 * List<NamedScheduleItem>.
 */
package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import app.schedule.api.data.EventRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class PrivateSessionsSource(
        protected open val repository: EventRepository,
        protected open val transformer: PrivateSessionTransformer
): ScheduleItemsSource {
    override fun loadSessionItems(): Observable<List<NamedScheduleItem>> {
        return repository.privateSessionEvents()
                .map { sessions -> sessions.map { transformer.transform(it) } }
                .toObservable()
                .cast<List<NamedScheduleItem>>()
    }

}
