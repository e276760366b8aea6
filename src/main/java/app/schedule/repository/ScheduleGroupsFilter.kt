/*
 * Rx transformer that turns a stream of item lists into a stream of Agenda lists.
 */
package app.schedule.repository

import app.schedule.model2.Agenda
import app.schedule.model2.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleGroupsFilter : ObservableTransformer<List<ScheduleItem>, List<Agenda>>
