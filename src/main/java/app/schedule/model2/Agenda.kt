/*
 * Contract for one schedule page: its type, key, grouped items, optional auth status and name.
 */
package app.schedule.model2

interface Agenda {
    val urlType: AgendaType

    val keyString: String

    val groups: Map<ScheduleGroupKey, List<ScheduleItem>>

    val status: AuthStatus?

    val name: String
}
