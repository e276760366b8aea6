package app.schedule.model2

interface Agenda {
    fun getUrlType(): AgendaType

    fun getKeyString(): String

    /**
     * Group keys are ScheduleGroupKey values, so their equals and hashCode decide which items
     * share a group.
     */
    fun getGroups(): Map<ScheduleGroupKey, List<ScheduleItem>>

    fun getStatus(): AuthStatus

    fun getName(): String
}
