/*
 * Turns a date into a visible label and spoken text relative to a given now.
 */
package app.inbox.ui

import java.util.Date

interface TimeFormatter {
    fun format(date: Date, now: Long): FormattedTime
}
