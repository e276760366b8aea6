/*
 * Stores meetings and their key/value extensions in a SQLCipher database obtained from
 * databaseProvider on every call. get scans the meeting table and turns each row into a Meeting
 * through readMeeting, skipping rows that lack a start or end time. getExtensions joins
 * meeting_extra to meeting and selects rows by original id. saveMeetings runs saveMeeting for each
 * meeting inside one transaction, then deletes every meeting row whose id was not returned. When
 * the provider yields null, reads return empty lists and saves do nothing.
 */
package app.meetings.local

import android.content.ContentValues
import android.database.Cursor
import app.extensions.query
import app.database.cursor.getDate as getDateTime
import com.pritelor.library.feature.meetings.api.Meeting
import com.pritelor.library.feature.meetings.api.MeetingExtension
import com.pritelor.library.feature.meetings.api.MeetingSource
import com.pritelor.library.feature.meetings.domain.objectType
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder as SqlQuery
import app.component.shortcut.ObjectIdentifier
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.util.Date

/**
 * The protected open builders and mappers let a subclass change queries or row mapping while
 * keeping the transaction and error handling here.
 */
open class DefaultLocalMeetingSource(protected val databaseProvider: () -> SQLiteDatabase?) : MeetingSource {
    /**
     * The sequence is collected by toList, so on a SQLException the meetings yielded before the
     * error are still returned and the rest are dropped after logging.
     */
    override suspend fun get(): List<Meeting> = sequence {
        // A null database ends the sequence at once, giving an empty list.
        val database = databaseProvider() ?: return@sequence

        val query = buildAllMeetingsQuery()

        try {
            // use closes the cursor even when reading throws.
            database.query(query).use { cursor ->
                while (cursor.moveToNext()) {
                    val meeting = readMeeting(cursor)
                    if (meeting != null) {
                        yield(meeting)
                    }
                }
            }
        } catch (e: SQLException) {
            LogUtil.logVerbose(
                "DefaultLocalMeetingSource",
                "Error when reading meetings from user db: ${e.message}"
            )
        }
    }.toList()

    override suspend fun getExtensions(ids: List<ObjectIdentifier>): List<MeetingExtension> {
        // Only identifiers whose objectType matches this source's objectType are queried; with
        // none left, the database is not opened.
        val filteredIds = ids.filter { it.objectType == objectType }

        if (filteredIds.isEmpty()) return emptyList()

        val database = databaseProvider() ?: return emptyList()

        // The read runs inside a transaction that the finally block always ends, including on the
        // early return from a caught exception.
        database.beginTransaction()
        try {
            val query = buildIdsQuery(filteredIds)

            return database.query(query).use { cursor ->
                buildList {
                    while (cursor.moveToNext()) {
                        // Indexes follow MeetingExtraTable.PROJECTION: 1 key, 2 value, 3 title, 4
                        // subtitle, 5 picture_url; index 0, serial, is not read.
                        val key = cursor.getString(1)
                        val value = cursor.getString(2)
                        val title = cursor.getString(3)
                        val subtitle = cursor.getString(4)
                        val pictureUrl = cursor.getString(5)
                        // meeting.original_id is appended after the projection, so with six
                        // projected columns it sits at index 6.
                        val meetingId = cursor.getString(MeetingExtraTable.PROJECTION.size)
                        val extension =
                            MeetingExtension(meetingId, key, value, title, subtitle, pictureUrl)
                        add(extension)
                    }
                }
            }
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
            return emptyList()
        } finally {
            database.endTransaction()
        }
    }

    override suspend fun saveMeetings(meetings: List<Meeting>) {
        val database = databaseProvider() ?: return
        database.beginTransaction()
        try {
            // Each entry is the saved row id, or -1 when the meeting could not be written.
            val savedMeetingIds = meetings.map { saveMeeting(database, it) }

            // Removes meetings missing from this batch so the table mirrors the list, e.g. saved
            // ids 3 and 7 give "_id NOT IN (3,7)".
            database.delete("meeting", "_id NOT IN (${savedMeetingIds.joinToString(",")})", null)

            // Only reached without a SQLiteException; otherwise endTransaction rolls back every
            // insert, update and the delete.
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
    }

    protected open fun buildAllMeetingsQuery(): SqlQuery {
        val queryBuilder = SqlQuery.Builder()
        queryBuilder.table("meeting")
        queryBuilder.columns(MeetingTable.PROJECTION)
        return queryBuilder.build()
    }

    protected open fun buildIdsQuery(ids: List<ObjectIdentifier>): SqlQuery {
        // Filters by objectType itself, so callers may pass mixed identifiers.
        val filteredIds = ids.filter { it.objectType == objectType }
        // Quotes inside an id are doubled so it stays a single SQL string literal
        val idString = filteredIds.joinToString {
            "'${it.id.replace("'", "''")}'"
        }
        val queryBuilder = SqlQuery.Builder()
        // Links each meeting row to its extras through meeting_extra.serial, which holds the
        // meeting's _id.
        queryBuilder.table("meeting INNER JOIN meeting_extra ON _id = serial")
        queryBuilder.columns(MeetingExtraTable.PROJECTION + "meeting.original_id")
        queryBuilder.where("meeting.original_id in ($idString)")
        return queryBuilder.build()
    }

    protected open fun readMeeting(cursor: Cursor): Meeting? {
        // Column indexes follow MeetingTable.PROJECTION: 0 original_id, 1 name, 2 start_time, 3
        // end_time, 4 location.
        val startTime = cursor.getDateTime(2)
        val endTime = cursor.getDateTime(3)

        if (startTime != null && endTime != null) {
            val name = cursor.getString(1)
            val location = cursor.getString(4)
            val originalId = cursor.getString(0)

            return Meeting(
                name = name,
                startTime = startTime,
                endTime = endTime,
                originalId = originalId,
                location = location
            )
        }

        // Returned when either time is null; get then skips the row.
        return null
    }

    protected open fun saveMeeting(database: SQLiteDatabase, meeting: Meeting): Long {
        // Times are converted through their Instant and stored as UTC strings.
        val startTime = DateUtil.formatUtcDateTime(Date.from(meeting.startTime.toInstant()))
        val endTime = DateUtil.formatUtcDateTime(Date.from(meeting.endTime.toInstant()))

        val values = ContentValues().apply {
            put("original_id", meeting.originalId)
            put("start_time", startTime)
            put("end_time", endTime)
            put("name", meeting.name)
            put("location", meeting.location)
            put("color", meeting.color)
            put("top_right_image", meeting.topRightImage)
            put("description", meeting.description)
        }

        val id = try {
            // Returns the new row id; a failing insert throws and falls through to the update
            // path.
            database.insertOrThrow("meeting", null, values)
        } catch (e: SQLException) {
            // The meeting already exists: update it and look up its row id
            try {
                database.updateWithOnConflict(
                    "meeting",
                    values,
                    "original_id=?",
                    arrayOf(meeting.originalId),
                    SQLiteDatabase.CONFLICT_REPLACE
                )
                val cursor = database.query(
                    "meeting",
                    arrayOf("_id"),
                    "original_id=?",
                    arrayOf(meeting.originalId),
                    null,
                    null,
                    null
                )
                cursor.use {
                    // -1 when no row with this original_id exists.
                    if (cursor.moveToFirst()) cursor.getLong(0) else -1L
                }
            } catch (e: SQLException) {
                -1L
            }
        }

        // With -1 no extras are written, since there is no row to attach them to.
        if (id != -1L) {
            // Old extras are deleted first so the stored set equals meeting.extensions; a null
            // list leaves the meeting with none.
            database.delete(
                "meeting_extra",
                "serial=?",
                arrayOf("$id")
            )
            meeting.extensions?.forEach { extension ->
                val extensionValues = ContentValues().apply {
                    put("serial", id)
                    put("key", extension.key)
                    put("value", extension.value)
                    put("title", extension.title)
                    put("subtitle", extension.subtitle)
                    put("picture_url", extension.pictureUrl)
                }

                database.insertWithOnConflict(
                    "meeting_extra",
                    null,
                    extensionValues,
                    SQLiteDatabase.CONFLICT_REPLACE
                )
            }
        }

        // The row id or -1, collected by saveMeetings for its cleanup delete.
        return id
    }
}
