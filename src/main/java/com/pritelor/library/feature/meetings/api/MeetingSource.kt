package com.pritelor.library.feature.meetings.api

import app.component.shortcut.ObjectIdentifier

/** Local store of meetings: [saveMeetings] replaces every stored meeting with the given ones. */
interface MeetingSource {
    suspend fun get(): List<Meeting>
    suspend fun getExtensions(ids: List<ObjectIdentifier>): List<MeetingExtension>
    suspend fun saveMeetings(meetings: List<Meeting>)
}
