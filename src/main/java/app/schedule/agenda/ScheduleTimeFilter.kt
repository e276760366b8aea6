package app.schedule.agenda

/**
 * The time filter of the schedule screen, made by the factory set on ScheduleComponent.
 */
interface ScheduleTimeFilter
