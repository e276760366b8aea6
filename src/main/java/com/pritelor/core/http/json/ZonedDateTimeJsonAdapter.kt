package com.pritelor.core.http.json

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Converts ZonedDateTime to and from ISO offset strings. Output carries only the offset, so a
 * region zone comes back as a fixed offset after a round trip.
 */
internal class ZonedDateTimeJsonAdapter {

    @FromJson
    fun fromJson(dateTime: String): ZonedDateTime {
        return ZonedDateTime.parse(dateTime, DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }

    @ToJson
    fun toJson(dateTime: ZonedDateTime): String {
        return dateTime.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
    }
}
