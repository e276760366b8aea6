/*
 * Rx transformer that turns item lists into maps from group key to items, the same shape as
 * Agenda.groups.
 */
package app.schedule.repository

import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleItemsGrouper : ObservableTransformer<List<ScheduleItem>, Map<ScheduleGroupKey, List<ScheduleItem>>>
