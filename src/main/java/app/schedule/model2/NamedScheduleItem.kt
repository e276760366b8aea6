package app.schedule.model2

import app.filters.schedule.ScheduleWindow

interface NamedScheduleItem : ScheduleItem, ScheduleWindow {
    /**
     * The name is non-null here, unlike ScheduleItemsNamer.getName.
     */
    fun getName(): String
}
