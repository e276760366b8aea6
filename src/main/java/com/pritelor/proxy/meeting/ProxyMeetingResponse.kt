/*
 * Models the meetings reply as nested data classes for Moshi's generated adapters. The envelope
 * carries msg, error_code and data, and data carries the list of meetings. Each meeting holds its
 * location, organizer, participants and extra key-value entries.
 */
package com.pritelor.proxy.meeting

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * The proxy's reply to GET /{version}/meetings/{event_code}: {msg, error_code, data: {meetings}}.
 * [status] is the error code of a failed request.
 */
@JsonClass(generateAdapter = true)
data class ProxyMeetingResponse(
    @Json(name = "msg") val message: String?,
    @Json(name = "error_code") val status: Int?,
    val data: Data?
) {
    @JsonClass(generateAdapter = true)
    data class Data(val meetings: List<Meeting>) {
        /**
         * Id, name, start_time and end_time are non-null, so a meeting lacking one fails to parse;
         * start and end times are kept as unparsed strings.
         */
        @JsonClass(generateAdapter = true)
        data class Meeting(
            val id: String,
            val name: String,
            @Json(name = "start_time") val startTime: String,
            @Json(name = "end_time") val endTime: String,
            val status: String?,
            val location: Location?,
            val type: String?,
            val description: String?,
            val picture: String?,
            val organizer: Person?,
            val participants: List<Person>?,
            @Json(name = "data_extensions") val dataExtensions: List<DataExtension>? = emptyList()
        ) {
            /**
             * A location must have a name; its id may be null.
             */
            @JsonClass(generateAdapter = true)
            data class Location(val id: String?, val name: String)

            @JsonClass(generateAdapter = true)
            data class Person(
                val id: String?,
                val name: String,
                val title: String?,
                val company: String?,
                val description: String?,
                val email: String?,
                val website: String?,
                val picture: String?
            )

            /**
             * Only key is required; each other field falls back to null when absent.
             */
            @JsonClass(generateAdapter = true)
            data class DataExtension(
                val key: String,
                val value: String? = null,
                val title: String? = null,
                val subtitle: String? = null,
                @Json(name = "picture_url") val pictureUrl: String? = null
            )
        }
    }
}
