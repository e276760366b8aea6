/*
 * Binds one ScheduleDay into a weekday view and a day-of-month view, formatting both through the
 * injected DayDateFormatter. The item's enabled state follows the day's availability. setTodayDate
 * must be called before bind for today highlighting and the today-specific accessibility text to
 * apply. Until then today is null and no day matches. applyTheme sets background and colors
 * separately from bind.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.View
import app.schedule.R
import com.pritelor.library.feature.schedule.view.session.ScheduleDay
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviViewHolder
import java.time.ZonedDateTime

/**
 * Manages view binding for individual days of the week.
 */
open class DayViewHolder(
    itemView: View,
    protected open val dateFormatter: DayDateFormatter
) : MviViewHolder<ScheduleDay>(itemView) {

    protected open val dayOfMonthView: TodayTextView = itemView.findViewById(R.id.tv_day_of_month)

    protected open val dayOfWeekView: TodayTextView = itemView.findViewById(R.id.tv_day_of_week)

    /**
     * This value has no effect on views already bound; it is only read during the next bind.
     */
    private var today: ZonedDateTime? = null

    /**
     * Given the provided [theme], update the view holder.
     */
    fun applyTheme(theme: ScheduleTheme) {
        dayOfMonthView.background = theme.dayOfMonthBackground()
        dayOfWeekView.setTextColor(theme.dayOfWeekTextColor())
        dayOfMonthView.setTextColor(theme.dayOfMonthTextColor())
    }

    override fun bind(item: ScheduleDay) {
        itemView.isEnabled = item.isAvailable

        // ZonedDateTime equality also compares time of day and zone, so the same calendar day with
        // a different time or zone is not treated as today.
        val isToday = item.date == today
        dayOfWeekView.setToday(isToday)
        dayOfMonthView.setToday(isToday)
        dayOfWeekView.text = dateFormatter.formatDayOfWeek(item.date)
        dayOfMonthView.text = dateFormatter.formatDayOfMonth(item.date)
        // TalkBack reads the today-specific pattern only for the matching day; every other day
        // uses the plain date description.
        itemView.contentDescription = if (!isToday) {
            dateFormatter.formatContentDescription(item.date)
        } else {
            dateFormatter.formatTodayContentDescription(item.date)
        }
    }

    /**
     * Sets the date that is treated as today when binding.
     */
    fun setTodayDate(today: ZonedDateTime?) {
        this.today = today
    }
}
