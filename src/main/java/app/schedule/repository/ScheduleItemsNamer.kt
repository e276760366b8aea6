/*
 * Item-list transformer whose getName returns null unless an implementation overrides it.
 */
package app.schedule.repository

import app.schedule.model2.ScheduleItem
import io.reactivex.ObservableTransformer

interface ScheduleItemsNamer : ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> {
    fun getName(): String? = null
}
