/*
 * Columns of meeting_extra, in the order getExtensions reads by index.
 */
package app.meetings.local

internal object MeetingExtraTable {
    val PROJECTION = arrayOf(
        "meeting_extra.serial",
        "meeting_extra.key",
        "meeting_extra.value",
        "meeting_extra.title",
        "meeting_extra.subtitle",
        "meeting_extra.picture_url"
    )
}
