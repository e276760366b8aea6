/*
 * Section marker for sessions; day is null unless an implementation overrides it.
 */
package com.pritelor.library.feature.schedule.view.session

import java.time.ZonedDateTime

interface ScheduleTimeItem : ScheduleItem
{
    override val day: ZonedDateTime?
        get() = null
}
