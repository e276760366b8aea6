package com.pritelor.library.feature.meetings.api

import java.time.ZonedDateTime

/**
 * A meeting of the signed-in attendee, as fetched from the server and stored in the user
 * database (tables meeting and meeting_extra). Equality by value, so unchanged reads are skipped.
 */
data class Meeting(
    val originalId: String,
    val name: String?,
    val startTime: ZonedDateTime,
    val endTime: ZonedDateTime,
    val location: String? = null,
    val color: String? = null,
    val topRightImage: String? = null,
    val description: String? = null,
    val extensions: List<MeetingExtension>? = null
)
