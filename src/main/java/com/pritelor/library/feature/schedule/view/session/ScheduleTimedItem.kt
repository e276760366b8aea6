/*
 * Schedule entry with optional start and stop times and a slot index.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

interface ScheduleTimedItem : ScheduleItem {
    val timeStart: ZonedDateTime?
    val timeStop: ZonedDateTime?
    val slotIndex: Int
}
