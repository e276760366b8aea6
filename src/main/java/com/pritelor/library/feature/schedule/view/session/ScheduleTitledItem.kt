/*
 * Schedule entry carrying a title and an optional subtitle.
 */
package com.pritelor.library.feature.schedule.view.session

interface ScheduleTitledItem : ScheduleItem {
    val title: String
    val subtitle: String?
}
