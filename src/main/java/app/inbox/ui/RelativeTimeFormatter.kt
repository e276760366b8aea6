/*
 * Turns the age of a date into a short label and a spoken description, using the coarsest fitting
 * unit. The unit is minutes under an hour, hours under a day, days under a week, and weeks under
 * 52. Anything younger than a minute or 52 weeks and older gets a fixed string. Plural forms come
 * from resources, so each unit has one display and one audible plurals entry.
 */
package app.inbox.ui

import android.content.res.Resources
import com.selbero.azimov.R
import java.util.Date
import java.util.concurrent.TimeUnit

open class RelativeTimeFormatter(
    private val resources: Resources
) : TimeFormatter {

    /**
     * These strings are read once, when the formatter is built.
     */
    protected open val displayLessThanMinute: String = resources.getString(R.string.inbox_time_display_lt_minute)
    protected open val audibleLessThanMinute: String = resources.getString(R.string.inbox_time_audible_lt_minute)
    protected open val displayMoreThanYear: String = resources.getString(R.string.inbox_time_display_gt_year)
    protected open val audibleMoreThanYear: String = resources.getString(R.string.inbox_time_audible_gt_year)

    override fun format(date: Date, now: Long): FormattedTime {
        // A date later than now gives a negative difference, which lands in the less-than-a-minute
        // case.
        val diffMillis = now - date.time

        // The conversion truncates, so 119 seconds gives 1 minute.
        val diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diffMillis).toInt()
        if (diffMinutes < 1) {
            return FormattedTime(
                text = displayLessThanMinute,
                contentDescription = audibleLessThanMinute
            )
        }
        else if (diffMinutes < 60) {
            return FormattedTime(
                text = formatQuantity(R.plurals.inbox_time_display_minutes, diffMinutes),
                contentDescription = formatQuantity(R.plurals.inbox_time_audible_minutes, diffMinutes)
            )
        }

        // For example, 90 minutes fails the minute check and gives diffHours 1.
        val diffHours = TimeUnit.MILLISECONDS.toHours(diffMillis).toInt()
        if (diffHours < 24) {
            return FormattedTime(
                text = formatQuantity(R.plurals.inbox_time_display_hours, diffHours),
                contentDescription = formatQuantity(R.plurals.inbox_time_audible_hours, diffHours)
            )
        }

        // For example, 50 hours gives diffDays 2.
        val diffDays= TimeUnit.MILLISECONDS.toDays(diffMillis).toInt()
        if (diffDays < 7) {
            return FormattedTime(
                text = formatQuantity(R.plurals.inbox_time_display_days, diffDays),
                contentDescription = formatQuantity(R.plurals.inbox_time_audible_days, diffDays)
            )
        }

        // Integer division truncates: 20 days gives 2 weeks. Ages of 364 days or more reach 52
        // weeks and fall through to the more-than-a-year strings.
        val diffWeeks = diffDays / 7
        if (diffWeeks < 52) {
            return FormattedTime(
                text = formatQuantity(R.plurals.inbox_time_display_weeks, diffWeeks),
                contentDescription = formatQuantity(R.plurals.inbox_time_audible_weeks, diffWeeks)
            )
        }

        return FormattedTime(
            text = displayMoreThanYear,
            contentDescription = audibleMoreThanYear
        )
    }

    protected open fun formatQuantity(id: Int, quantity: Int): String {
        // The quantity is passed twice: once to pick the plural form and once as the format
        // argument that fills the number into the string.
        return resources.getQuantityString(id, quantity, quantity)
    }
}
