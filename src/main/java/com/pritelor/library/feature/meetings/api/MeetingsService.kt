package com.pritelor.library.feature.meetings.api

/** Fetches the attendee's meetings from the server. */
interface MeetingsService {
    suspend fun getMeetings(): List<Meeting>
}
