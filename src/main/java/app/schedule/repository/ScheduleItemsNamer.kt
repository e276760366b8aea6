package app.schedule.repository

import app.schedule.model2.ScheduleItem
import g.a.w

interface ScheduleItemsNamer : w<List<ScheduleItem>, List<ScheduleItem>> {
    /**
     * Defaults to null, so implementers override it only when they supply a name.
     */
    fun getName(): String? = null
}
