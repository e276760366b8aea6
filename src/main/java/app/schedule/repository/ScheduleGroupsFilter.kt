package app.schedule.repository

import app.schedule.model2.Agenda
import app.schedule.model2.ScheduleItem
import g.a.w

/**
 * Unlike ScheduleFilter, this yields several Agenda values from one item list.
 */
interface ScheduleGroupsFilter : w<List<ScheduleItem>, List<Agenda>>
