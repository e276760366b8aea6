/*
 * Supplies invite sessions from the data repository as named schedule items. Each session is
 * mapped through the mapper, the result is converted to an Observable, and the list is cast to
 * List<NamedScheduleItem>.
 */
package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import com.app.agenda.core.schedule.repository.DataRepository
import io.reactivex.Observable
import io.reactivex.rxkotlin.cast

open class InviteSessionsSource(
        protected open val repository: DataRepository,
        protected open val transformer: SessionScheduleMapper
): ScheduleItemsSource {
    override fun loadSessionItems(): Observable<List<NamedScheduleItem>> {
        return repository.getInviteSessions()
                .map { sessions -> sessions.map { transformer.toSessionItem(it) } }
                .toObservable()
                .cast<List<NamedScheduleItem>>()
    }

}
