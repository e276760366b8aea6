package app.schedule.model

import app.schedule.model2.ScheduleGroupKey

/** Group of the items that have no start time. */
object NoTimeGroupKey : ScheduleGroupKey
