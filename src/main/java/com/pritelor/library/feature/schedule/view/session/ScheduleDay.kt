/*
 * Describes a schedule day by its date and an availability flag.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

interface ScheduleDay {
    val date: ZonedDateTime
    val isAvailable: Boolean
}
