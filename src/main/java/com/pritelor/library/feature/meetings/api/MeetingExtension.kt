package com.pritelor.library.feature.meetings.api

/**
 * One extra entry of a meeting (a row of meeting_extra), [meetingId] being the meeting's
 * original id.
 */
data class MeetingExtension(
    val meetingId: String,
    val key: String,
    val value: String?,
    val title: String?,
    val subtitle: String?,
    val pictureUrl: String?
)
