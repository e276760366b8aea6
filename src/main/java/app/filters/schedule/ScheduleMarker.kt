package app.filters.schedule

/**
 * Empty marker interface, extended here by ScheduleWindow.
 */
interface ScheduleMarker {

}
