/*
 * Rx transformer that turns a stream of item lists into a stream of Agendas, tagged with the page
 * type it builds.
 */
package app.schedule.repository

import app.schedule.model2.Agenda
import app.schedule.model2.AgendaType
import app.schedule.model2.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleFilter : ObservableTransformer<List<ScheduleItem>, Agenda> {
    val pageType: AgendaType
}
