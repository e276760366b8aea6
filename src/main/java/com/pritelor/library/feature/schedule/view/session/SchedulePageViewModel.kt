/*
 * One named schedule page. It holds items keyed by id, two maps converting between id and list
 * position, and the page's type, filter and auth state.
 */
package com.pritelor.library.feature.schedule.view.session

import app.schedule.model2.AgendaType
import app.schedule.model2.AuthStatus

data class SchedulePageViewModel(
    val name: String,
    val scheduleMap: Map<Any, ScheduleItem>,
    val scheduleIdIndexMap: Map<Any, Int>,
    val scheduleIndexIdMap: Map<Int, Any>,
    val pageType: AgendaType,
    val filterId: String?,
    val authState: AuthStatus?
) {
    /**
     * Compares only the id sets, ignoring order and item contents.
     */
    infix fun hasSameScheduleIds(other: SchedulePageViewModel): Boolean = scheduleMap.keys == other.scheduleMap.keys
}
