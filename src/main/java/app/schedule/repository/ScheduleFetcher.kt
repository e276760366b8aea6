package app.schedule.repository

import app.schedule.model2.NamedScheduleItem
import g.a.r

interface ScheduleFetcher {
    /**
     * Items come back already named, as NamedScheduleItem rather than plain ScheduleItem.
     */
    fun fetch(): r<List<NamedScheduleItem>>
}
