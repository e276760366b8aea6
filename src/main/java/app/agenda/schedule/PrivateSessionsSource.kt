package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import com.app.agenda.core.schedule.repository.DataRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class PrivateSessionsSource(
        protected open val repository: DataRepository,
        protected open val transformer: PrivateSessionTransformer
): ScheduleItemsSource {
    override fun loadSessionItems(): Observable<List<NamedScheduleItem>> {
        // Each private session becomes a schedule item, and the list is re-emitted as an
        // Observable for the schedule pipeline.
        return repository.getPrivateSessions()
                .map { sessions -> sessions.map { transformer.transform(it) } }
                .toObservable()
                .cast<List<NamedScheduleItem>>()
    }

}
