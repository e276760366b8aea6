/*
 * Rx transformer whose input and output are both streams of ScheduleItem lists.
 */
package app.schedule.repository

import app.schedule.model2.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleItemsMapper : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>>
