package com.pritelor.multievent.data

import com.squareup.moshi.JsonClass
import java.time.ZoneId
import java.time.ZonedDateTime

/** One event of the cluster guide, as the server sends it (read by ClusterEventJsonAdapter). */
@JsonClass(generateAdapter = true)
data class ClusterEvent(
        val id: String,
        val title: String? = null,
        val startDateTz: ZonedDateTime,
        val endDateTz: ZonedDateTime,
        val tz: ZoneId,
        val city: String? = null,
        val country: String? = null,
        val gpsLat: Double? = null,
        val gpsLng: Double? = null,
        val imageUrl: String? = null,
        val thumbImage: String? = null,
        val backgroundImageUrl: String? = null,
        val description: String? = null,
        val website: String? = null,
        val venue: String? = null,
        val active: Int = 1,
        val originalId: String? = null,
        val originalCode: String? = null,
        val registrationUrl: String? = null,
        val passwordResetPageUrl: String? = null,
        val loginRequired: Int = 0,
        val magicLinkEnabled: Int = 0,
        val extra: Extra? = null,
        val privateCode: String? = null,
        val privateCodes: List<String>? = null
) {
    /** The event's "extra" object: its JSON text, and its url and api_token (read by ExtraAdapter). */
    data class Extra(val extraJson: String?, val path: String?, val apiToken: String?)
}
