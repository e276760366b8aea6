/*
 * Loads public events and converts each one into a schedule item through the injected
 * SessionItemTransformer.
 */
package app.agenda.schedule

import app.schedule.api.data.EventRepository
import app.schedule.model2.NamedScheduleItem
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class SessionScheduleUseCase(protected open val repository: EventRepository, protected open val transformer: SessionItemTransformer) : ScheduleItemsSource {
    override fun loadSessionItems(): Observable<List<NamedScheduleItem>> {
        // Each emitted event list is mapped element by element. The cast checks only that the
        // result is a List, because of type erasure.
        return repository.publicEvents()
                .map { sessions ->
                    sessions.map { session ->
                        transformer.transform(session)
                    }
                }
                .toObservable()
                .cast<List<NamedScheduleItem>>()
    }


}
