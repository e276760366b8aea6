/*
 * Meeting columns, in the order readMeeting reads by index.
 */
package app.meetings.local

internal object MeetingTable {
    val PROJECTION = arrayOf(
        "meeting.original_id",
        "meeting.name",
        "meeting.start_time",
        "meeting.end_time",
        "meeting.location"
    )
}
