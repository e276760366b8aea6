package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.text.format.DateFormat
import app.schedule.R
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Shared logic for formatting various types of date strings.
 */
open class DayDateFormatter(context: Context) {

    /**
     * Both format patterns come from resources and are parsed when the formatter is built, using
     * the default locale. In formatDayOfWeek, leading and trailing periods are trimmed, so an
     * abbreviated name ending in "." is shown without it.
     */
    protected open val dayOfWeekFormatPattern: DateTimeFormatter =
        DateTimeFormatter.ofPattern(context.getString(R.string.day_of_week_format_pattern))
    protected open val dayOfMonthFormatPattern: DateTimeFormatter =
        DateTimeFormatter.ofPattern(context.getString(R.string.day_of_month_format_pattern))
    /**
     * The resource is a skeleton that is reordered for the default locale. The same skeleton is
     * then substituted into the audible today string. The locale is read only once, so a later
     * locale change needs a new formatter.
     */
    protected open val contentDescriptionFormatPattern: DateTimeFormatter = DateTimeFormatter.ofPattern(
        DateFormat.getBestDateTimePattern(
            Locale.getDefault(),
            context.getString(R.string.content_description_format_pattern)
        )
    )

    /**
     * For Today.
     */
    protected open val contentDescriptionTodayFormatPattern: DateTimeFormatter = DateTimeFormatter.ofPattern(
        String.format(
            context.getString(R.string.content_description_for_today_audible_pattern),
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                context.getString(R.string.content_description_format_pattern)
            )
        )
    )

    /**
     * Declares accessible date to be announced when focused in TalkBack.
     */
    open fun formatContentDescription(day: ZonedDateTime): String = day.format(contentDescriptionFormatPattern)

    /**
     * Declares accessible date for today to be announced when focused in TalkBack.
     */
    open fun formatTodayContentDescription(day: ZonedDateTime): String =
        day.format(contentDescriptionTodayFormatPattern)

    /**
     * Date to show users.
     */
    open fun formatDayOfMonth(day: ZonedDateTime): String = day.format(dayOfMonthFormatPattern)

    /**
     * Day of week to show users.
     */
    open fun formatDayOfWeek(day: ZonedDateTime): String = day.format(dayOfWeekFormatPattern).trim('.')
}
