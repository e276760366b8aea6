/*
 * Shared section for untimed sessions; keyed by itself, with null day.
 */
package com.pritelor.library.feature.schedule.view.session

object NoTimeScheduleItem : ScheduleTimeItem {
    override val key: Any = this
}
