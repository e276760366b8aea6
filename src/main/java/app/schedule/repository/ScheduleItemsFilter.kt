/*
 * Rx transformer whose input and output are both streams of named-item lists.
 */
package app.schedule.repository

import app.schedule.model2.NamedScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleItemsFilter : ObservableTransformer<List<NamedScheduleItem>, List<NamedScheduleItem>>
