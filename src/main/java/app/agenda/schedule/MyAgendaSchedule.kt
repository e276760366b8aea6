/*
 * Builds the My Agenda page on top of the schedule feed page stages given to the constructor. map
 * turns the grouped items into a ScheduleBlock holding the title, page type, filter title and an
 * optional auth status.
 */
package app.agenda.schedule

import app.schedule.config.ScheduleConfig
import app.schedule.repository.ScheduleItemsGrouper
import app.schedule.repository.ScheduleItemsMapper
import app.schedule.repository.ScheduleItemsNamer
import app.schedule.model2.Agenda
import app.schedule.model2.AgendaType
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import app.schedule.model.ScheduleBlock

open class MyAgendaSchedule constructor(
    title: String,
    filter: ScheduleItemsNamer,
    augmenter: ScheduleItemsMapper,
    grouper: ScheduleItemsGrouper,
    private val authUseCase: AuthStatusSource,
    private val config: ScheduleConfig
): ScheduleFeedPage(title, filter, augmenter, grouper, AgendaType.AgendaTypeValue.MY_AGENDA) {
    override fun map(scheduleMap: Map<ScheduleGroupKey, List<ScheduleItem>>): Agenda {
        val authStatus = authUseCase.getAuthStatus()
        // The auth status is passed on only when the config forces login for the agenda; otherwise
        // null is passed, though getAuthStatus is still called.
        val forcedAuthStatus = if (config.isAgendaForceLogin) {
            authStatus
        } else {
            null
        }
        return ScheduleBlock(
            title, scheduleMap, pageType, filterTitle, forcedAuthStatus)
    }

}
