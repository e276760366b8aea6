/*
 * Builds an EventFilter from a Uri's time_start, time_stop and category_ids query parameters. Each
 * missing parameter, and each time that cannot be parsed, is left null.
 */
package com.pritelor.library.feature.schedule.view.parse

import android.net.Uri
import app.schedule.api.data.model.EventFilter
import com.selbero.azimov.agenda.LogUtil
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException

class DefaultSessionFilterParser: SessionFilterParser {

    /**
     * Accepts only ISO offset date-times, so a value without a zone offset throws
     * DateTimeParseException. Both caught exceptions are logged at verbose level and become null
     * instead of propagating out of parse.
     */
    private fun parseDateTime(dateTimeStr: String?): ZonedDateTime? {
        return dateTimeStr?.let {
            // Parse the date time with offset
            try {
                ZonedDateTime.parse(it, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
            } catch (e: DateTimeParseException) {
                LogUtil.logVerbose(
                    "DefaultSessionsNavParser",
                    "Error parsing database DateTime string: $dateTimeStr"
                )
                null
            } catch (e: IllegalArgumentException) {
                LogUtil.logVerbose(
                    "DefaultSessionsNavParser",
                    "Error parsing database DateTime string: $dateTimeStr"
                )
                null
            }
        }
    }

    override fun parse(uri: Uri): EventFilter {
        val timeStart = parseDateTime(uri.getQueryParameter("time_start"))
        val timeStop = parseDateTime(uri.getQueryParameter("time_stop"))
        // Splits on commas and trims each id, so "a, b" gives [a, b]. An empty parameter gives a
        // list holding one empty string, not null.
        val categoryIds = uri.getQueryParameter("category_ids")
            ?.split(",")
            ?.map { it.trim() }
            ?.toCollection(ArrayList())
        return EventFilter(
            timeStart = timeStart,
            timeStop = timeStop,
            categoryIds = categoryIds
        )
    }
}
