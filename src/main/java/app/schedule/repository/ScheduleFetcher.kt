/*
 * Takes no input and emits lists of named schedule items as an Observable.
 */
package app.schedule.repository

import app.schedule.model2.NamedScheduleItem
import io.reactivex.Observable

interface ScheduleFetcher {
    fun fetch(): Observable<List<NamedScheduleItem>>
}
