/*
 * Contract for sources emitting item lists, merged by SortedScheduleItemsUseCase.
 */
package app.agenda.schedule

import app.schedule.model2.NamedScheduleItem
import io.reactivex.Observable

interface ScheduleItemsSource {

    fun loadSessionItems(): Observable<List<NamedScheduleItem>>

}
