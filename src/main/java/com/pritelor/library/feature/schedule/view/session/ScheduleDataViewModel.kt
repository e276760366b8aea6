/*
 * Pairs the schedule's list of days with its list of pages.
 */
package com.pritelor.library.feature.schedule.view.session

data class ScheduleDataViewModel(
    val days: List<ScheduleDay>,
    val pages: List<SchedulePageViewModel>
)
