package app.schedule.model

import app.schedule.model2.Agenda
import app.schedule.model2.AgendaType
import app.schedule.model2.AuthStatus
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem

/**
 * One schedule page: its title, its items grouped by day, its type and filter key; status is set
 * only where the page asks for a login.
 */
data class ScheduleBlock(
    override val name: String,
    override val groups: Map<ScheduleGroupKey, List<ScheduleItem>>,
    override val urlType: AgendaType,
    override val keyString: String,
    override val status: AuthStatus? = null,
) : Agenda
