/*
 * Emits the invited, registered and wait-listed invite sessions as SessionData lists, re-querying
 * whenever either database observable emits. Each pass checks the user database's registration
 * table and reads matching session ids, then checks the schedule database's type tables and joins
 * event rows for those ids. Missing tables or no ids give an empty list, while a null or closed
 * database throws SQLiteException, which ends the Flowable with an error.
 */
package app.proxy.invite

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.extensions.query
import app.component.shortcut.ObjectIdentifier
import app.proxy.extensions.requireInstant
import app.proxy.extensions.toSequence
import app.schedule.invite.source.model.SessionData
import app.agenda.schedule.ItemTypes
import com.pritelor.proxy.data.local.AllowedTable
import com.pritelor.proxy.data.local.EventsTable
import com.pritelor.registration.feature.data.local.RegistrationTable
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.agenda.QueryBuilder as SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.rxkotlin.Flowables
import net.sqlcipher.database.SQLiteDatabase

open class DefaultInviteSessionsDataSource(
        private val scheduleDatabaseObservable: Observable<SQLiteDatabase>,
        private val userDatabaseObservable: Observable<SQLiteDatabase>)
    : InviteSessionsDataSource
{

    // combineLatest waits until both databases have emitted once, then reruns the map on every
    // later emission; LATEST backpressure keeps only the newest database if the map falls behind.
    override fun observeInviteSessions(): Flowable<List<SessionData>>
    {
        val inviteStatuses = setOf(
            RegistrationStatus.Invited,
            RegistrationStatus.Registered,
            RegistrationStatus.WaitListed)

        return Flowables.combineLatest(
            userDatabaseObservable.toFlowable(BackpressureStrategy.LATEST),
            scheduleDatabaseObservable.toFlowable(BackpressureStrategy.LATEST))
            .map { (userDb, scheduleDb) ->
                val serials = mutableListOf<ObjectIdentifier>()

                // Throwing inside map fails the stream, so a closed user database ends observation
                // instead of yielding an empty list.
                if (userDb == null || !userDb.isOpen)
                {
                    throw SQLiteException("User Database is closed")
                }

                // the registration table must exist in the user database
                val registrationTableFound = userDb.query(buildSqliteMasterQuery(listOf(RegistrationTable.tableName))).use { cursor ->
                    cursor.count == 1
                }
                // The sqlite_master lookup returns one row when the registration table exists and
                // none otherwise; a missing table gives an empty result rather than an SQL error.
                if (!registrationTableFound)
                {
                    return@map emptyList<SessionData>()
                }

                // Each status name is single-quoted and joined with ", " for the IN clause.
                val statusString = inviteStatuses.joinToString {
                    "'${it.name}'" }
                val builder = SqlQuery.Builder()
                builder.table(RegistrationTable.tableName)
                builder.columns(RegistrationTable.columns)
                builder.append("type = 'invite_session'")
                builder.append(" AND ")
                builder.append("status in ($statusString)")

                val q = builder.build()
                // The isOpen check stops reading if the user database closes mid-iteration,
                // keeping the ids read so far.
                userDb.query(q).use { cursor ->
                    while (userDb.isOpen && cursor.moveToNext())
                    {
                        // The first column of RegistrationTable.columns is read as the session
                        // id.
                        val sessionId = cursor.getString(0)
                        serials.add(ObjectIdentifier(ItemTypes.inviteSession, sessionId))
                    }
                }

                // With no ids the schedule database is never touched, so a closed schedule
                // database does not throw in this case.
                if (serials.isEmpty())
                {
                    return@map emptyList<SessionData>()
                }

                if (scheduleDb != null && scheduleDb.isOpen)
                {
                    // all type tables must exist in the schedule database
                    val typeTablesFound = scheduleDb.query(buildSqliteMasterQuery(tableNames)).use { cursor ->
                        cursor.count == tableNames.size
                    }
                    // The distinct lookup must return three rows, one per name in tableNames.
                    if (!typeTablesFound)
                    {
                        return@map emptyList<SessionData>()
                    }

                    return@map scheduleDb.query(buildEventQuery(serials)).use { cursor ->
                        cursor.toSequence().mapNotNull { parseSession(it) }.toList()
                    }
                }

                throw SQLiteException("Schedule Database is closed")

            }
    }

    private val tableNames = listOf("type", "type_definition", "type_event_links")

    // Distinct table names let callers compare the row count with the number of names asked for.
    private fun buildSqliteMasterQuery(list: List<String>): SqlQuery
    {
        val builder = SqlQuery.Builder()
        builder.table("sqlite_master")
        builder.distinct(true)
        builder.columns(arrayOf("tbl_name"))

        val formattedTableNames = list.joinToString { "'$it'" }
        builder.append("tbl_name in ($formattedTableNames)")

        return builder.build()
    }

    // Ids are quoted as text, so ids 12 and 40 give "event.serial IN ('12', '40')". The WHERE
    // conditions on Allowed drop events with no matching Allowed row despite the LEFT JOIN, and
    // events flagged TBA are excluded.
    private fun buildEventQuery(list: List<ObjectIdentifier>): SqlQuery
    {
        val builder = SqlQuery.Builder()
        builder.table("event")
        builder.columns(EventsTable.columns() + arrayOf("type.name"))
        val q = builder.build()

        q.append(" JOIN type_event_links ON")
        q.append("event.serial = type_event_links.event_id")

        q.append(" JOIN type ON")
        q.append("type_event_links.type_id = type.id")

        q.append(" JOIN type_definition ON")
        q.append("type.id = type_definition.type_id")

        q.append(" LEFT JOIN venue ON")
        q.append("event.venue = venue.serial")

        q.append(" LEFT JOIN Allowed ON")
        q.append(" CAST (event.serial as TEXT) = Allowed.id")
        q.append(" WHERE COALESCE(event.is_tba, 0) != 1")

        q.append(" AND Allowed.type = 'event'")
        q.append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")
        q.append(" AND type_definition.table_name = ('event')")

        val ids = list.joinToString {
            "'${it.id}'" }

        q.append(" AND event.serial IN ($ids)")

        return q
    }

    // Columns are read by position, so the indexes depend on the order of EventsTable.columns()
    // plus the appended type.name; a null start or end time returns null, which mapNotNull in the
    // caller drops.
    protected open fun parseSession(cursor: Cursor): SessionData?
    {
        val startTime = cursor.requireInstant(2)
        val endTime = cursor.requireInstant(3)
        if (startTime != null && endTime != null)
        {
            val id = cursor.getString(0)
            val code = cursor.getString(1)

            val type = cursor.getString(4)
            val location = cursor.getString(5)
            val keyName = cursor.getString(6)

            return SessionData(
                id,
                code,
                startTime,
                endTime,
                type,
                location,
                keyName)
        }
        else
        {
            return null
        }
    }
}
