/*
 * Base shape for schedule entries: a key plus an optional day.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

interface ScheduleItem {
    val key: Any
    val day: ZonedDateTime?
}
