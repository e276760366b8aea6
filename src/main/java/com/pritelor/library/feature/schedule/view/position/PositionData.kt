/*
 * Snapshot of the schedule screen's scroll state: the shown page and day, one selection per page,
 * the scroll updates still to run, and the day and schedule item the user last chose, which
 * PositionUpdater reads back when data changes.
 */
package com.pritelor.library.feature.schedule.view.position

data class PositionData(
    val pagePosition: PositionViewModel.PagePosition,
    val dayPosition: PositionViewModel.DayPosition,
    val schedulePositions: List<PositionViewModel.PageSelected>,
    val updates: List<PositionUpdate<*>>? = null,
    val userDayPosition: PositionViewModel.DayPosition? = null,
    val userSchedulePosition: PositionViewModel.PageSelected? = null
) {
    override fun toString(): String {
        return "PositionDataViewModel(" +
                "pagePosition=$pagePosition, " +
                "dayPosition=$dayPosition, " +
                "schedulePositions=$schedulePositions, " +
                "updates=$updates, " +
                "userDayPosition=$userDayPosition, " +
                "userSchedulePosition=$userSchedulePosition" +
                ")"
    }
}
