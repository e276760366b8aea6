package app.schedule.repository

import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import g.a.w

/**
 * Output has the same shape as Agenda.getGroups, keyed by ScheduleGroupKey.
 */
interface ScheduleItemsGrouper : w<List<ScheduleItem>, Map<ScheduleGroupKey, List<ScheduleItem>>>
