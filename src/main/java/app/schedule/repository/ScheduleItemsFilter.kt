package app.schedule.repository

import app.schedule.model2.NamedScheduleItem
import g.a.w

/**
 * Input and output are both NamedScheduleItem lists, so names survive filtering.
 */
interface ScheduleItemsFilter : w<List<NamedScheduleItem>, List<NamedScheduleItem>>
