package app.schedule.repository

import app.schedule.model2.ScheduleItem
import g.a.w

/**
 * Input and output share one type, so mappers can be applied one after another.
 */
interface ScheduleItemsMapper : w<List<ScheduleItem>, List<ScheduleItem>>
