/*
 * Declares the read side of the meetings store: a stream of meeting lists, and extensions looked
 * up for a list of object identifiers.
 */
package app.meetings.repository

import app.component.Payload
import app.component.shortcut.ObjectIdentifier
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingExtension
import io.reactivex.Observable

interface MeetingDataSource : Payload {
    fun getDataExtensions(ids: List<ObjectIdentifier>): Observable<List<MeetingExtension>>
    fun getMeetings(): Observable<List<Meeting>>
}
