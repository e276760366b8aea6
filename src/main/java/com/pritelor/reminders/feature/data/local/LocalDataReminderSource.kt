/*
 * Reads and writes reminder states kept in two encrypted SQLite databases: a schedule database
 * with the event table, and a user database with the reminder table. The private get flow works in
 * three stages. It first emits ReminderDisabled for session reminders whose lead time has passed,
 * then emits the states stored in the user table, and finally emits ReminderOff for every
 * requested id not yet emitted. Every query or write runs in its own transaction that is ended in
 * a finally block, and cursors are read only after that. observeReminders and getReminder go
 * through get, while the other overrides each use a single database directly.
 */
package com.pritelor.reminders.feature.data.local

import android.content.ContentValues
import android.database.Cursor
import app.extensions.query
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import reminders.database.getDate
import app.core.reminders.data.model.reminder.ReminderState
import app.core.reminders.data.model.reminder.ReminderStatus
import app.core.reminders.data.model.reminder.ScheduledReminder
import app.reminders.integration.config.ReminderConfig
import com.pritelor.reminders.feature.exception.ReminderException
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder
import io.reactivex.Observable
import java.time.Instant
import java.time.ZonedDateTime
import kotlinx.coroutines.rx2.awaitFirst
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * Each operation takes the first value of its database observable with awaitFirst. isDue reads the
 * current time only through currentTimeProvider.
 */
internal class LocalDataReminderSource(private val userDatabase: Observable<SQLiteDatabase>,
                                       private val scheduleDatabase: Observable<SQLiteDatabase>,
                                       private val config: ReminderConfig,
                                       private val currentTimeProvider: () -> Instant
) : ReminderDao {
    /**
     * disabledIds starts as the requested set, so duplicate ids collapse, and each emitted
     * identifier is removed from it. Whatever is left is emitted as ReminderOff at the end. When
     * ids is null nothing is filtered and no ReminderOff states are emitted.
     */
    private fun get(ids: List<ObjectIdentifier>?): Flow<ReminderState> = flow {
        val disabledIds = ids?.toMutableSet() ?: mutableSetOf()
        try {
            val session = ObjectType("session")
            val privateSession = ObjectType("private_session")
            val inviteSession = ObjectType("invite_session")
            val sessionTypes: Set<ObjectType> = setOf(session, privateSession, inviteSession)

            // Serials of the requested session reminders; only numeric ids go into the query
            val sessionsRemindersSearched: String? = ids?.filter { id ->
                sessionTypes.any { it.type == id.objectType.type } && id.id.toLongOrNull() != null
            }?.joinToString { it.id }

            // Query the requested sessions from the schedule
            val sessionQueryBuilder = QueryBuilder.Builder().apply {
                from("event")
                columns(arrayOf("event.serial", "event.name", "event.time_start"))
                // With ids null the whole event table is scanned.
                if (sessionsRemindersSearched != null) {
                    append("event.serial in ($sessionsRemindersSearched)")
                }
            }
            val sqlQuery = sessionQueryBuilder.build()
            val scheduleDatabase = scheduleDatabase.awaitFirst()
            // A failed schedule query is only logged: sessionCursor stays null, the session stage
            // is skipped and the flow carries on to the user table.
            scheduleDatabase.beginTransaction()
            var sessionCursor: Cursor? = null
            try {
                sessionCursor = scheduleDatabase.query(sqlQuery)
                scheduleDatabase.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.logVerbose(scheduleDatabase.toString(), "SQLException:  ${e.message}")
            } finally {
                scheduleDatabase.endTransaction()
            }
            sessionCursor?.use { cursor ->
                val serialColumn = 0
                // Indexes follow the columns array above: serial at 0, name at 1, time_start at 2.
                val timeColumn = 2

                while (cursor.moveToNext()) {
                    val dateAndTime = cursor.getDate(timeColumn)
                    // Rows with a null or not-yet-due start time add nothing here.
                    if (isDue(dateAndTime)) {
                        val serial = cursor.getString(serialColumn)
                        // FIXME: How do we get the type from sql ??
                        for (type in sessionTypes) {
                            val id = ObjectIdentifier(type, serial)
                            disabledIds.remove(id)
                            val cancelState = ReminderState(
                                identifier = id,
                                status = ReminderStatus.ReminderDisabled
                            )
                            emit(cancelState)
                        }
                    }
                }
            }

            val userQueryBuilder = QueryBuilder.Builder().apply {
                from(RemindersTable.tableName)
                columns(RemindersTable.columns)

                if (ids != null) {
                    val objectTypes = ids.joinToString { "\'${it.objectType.type.replace("'", "''")}\'" }
                    val filteredIds: String = disabledIds.joinToString { "\'${it.id.replace("'", "''")}\'" }
                    append("type in ($objectTypes)")
                    append(" AND ")
                    append("id in ($filteredIds)")
                }
            }

            val remindersQuery = userQueryBuilder.build()
            val userDatabase = userDatabase.awaitFirst()
            userDatabase.beginTransaction()
            var userCursor: Cursor? = null
            try {
                userCursor = userDatabase.query(remindersQuery)
                userDatabase.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.logVerbose(userDatabase.toString(), "SQLException:  ${e.message}")
                throw ReminderException(cause = e)
            } finally {
                userDatabase.endTransaction()
            }

            userCursor?.use { cursor ->
                val idColumn = 0
                val typeColumn = 1
                val statusColumn = 2
                while (cursor.moveToNext()) {
                    val id = cursor.getString(idColumn)
                    val type = cursor.getString(typeColumn)
                    val active = cursor.getString(statusColumn)

                    val objectType = ObjectType(type = type)
                    val objectIdentifier = ObjectIdentifier(objectType = objectType, id = id)
                    if (ids != null && objectIdentifier !in ids) continue
                    val reminderStatus = try {
                        // valueOf needs the exact enum constant name, which is what setReminder
                        // stores through status.name.
                        ReminderStatus.valueOf(active)
                    } catch (e: IllegalArgumentException) {
                        // Unknown status values fall back to disabled
                        ReminderStatus.ReminderDisabled
                    }
                    disabledIds.remove(objectIdentifier)
                    val reminderState = ReminderState(objectIdentifier, reminderStatus)
                    emit(reminderState)
                }
            }
        } catch (exception: SQLException) {
            throw ReminderException(cause = exception)
        }

        // Example: ids [A, B] where only A is stored and neither is a due session; A is emitted
        // with its stored status, then B as ReminderOff. These states always come after all the
        // others.
        for (id in disabledIds) {
            val offState = ReminderState(
                identifier = id,
                status = ReminderStatus.ReminderOff
            )
            emit(offState)
        }
    }

    // True once the configured lead time before the start has passed
    private fun isDue(time: ZonedDateTime?): Boolean {
        // The comparison is strict. With leadMinutes 15 and a 10:00 start, the reminder is due
        // from just after 9:45; a null time is never due.
        return time != null && currentTimeProvider().compareTo(time.minusMinutes(config.leadMinutes).toInstant()) > 0
    }

    /**
     * Returns one ScheduledReminder per matching event row that has both a title and a start time;
     * rows missing either are skipped. A failed query is logged and gives an empty list. Columns
     * are read by position, so ReminderColumns.columns must begin with serial, title and time.
     */
    override suspend fun getSessions(ids: List<String>): List<ScheduledReminder> {
        val queryBuilder = QueryBuilder.Builder().apply {
            from("event")
            columns(ReminderColumns.columns)
            append("event.serial in (")
            append(ids.joinToString { "\'${it.replace("'", "''")}\'" })
            append(")")
        }
        val sessionQuery = queryBuilder.build()
        val returnResult = mutableListOf<ScheduledReminder>()

        val scheduleDatabase = scheduleDatabase.awaitFirst()
        scheduleDatabase.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = scheduleDatabase.query(sessionQuery)
            scheduleDatabase.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(scheduleDatabase.toString(), "SQLException:  ${e.message}")
        } finally {
            scheduleDatabase.endTransaction()
        }
        cursor?.use { c ->
            val serialColumn = 0
            val titleColumn = 1
            val timeColumn = 2
            while (c.moveToNext()) {
                val id = c.getString(serialColumn)
                val title = c.getString(titleColumn)
                val dateAndTime = c.getDate(timeColumn)

                if (title != null && dateAndTime != null) {
                    val reminderObject = ScheduledReminder(
                        serial = id,
                        title = title,
                        startTime = dateAndTime
                    )
                    returnResult.add(reminderObject)
                }
            }
        }
        return returnResult
    }

    /**
     * Collects the id of every row whose status equals the quoted string form of ReminderOn. On a
     * query error it logs and returns an empty list.
     */
    override suspend fun getScheduledReminderIds(): List<String> {
        val reminderIdsQueryBuilder = QueryBuilder.Builder().apply {
            from(RemindersTable.tableName)
            columns(arrayOf("id"))

            val turnedOnStatusCodes = ReminderStatus.ReminderOn.let { "\'${it}\'" }
            append("status in (")
            append(turnedOnStatusCodes)
            append(")")
        }
        val reminderIdsQuery = reminderIdsQueryBuilder.build()

        val returnResult = mutableListOf<String>()

        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        var cursor: Cursor? = null
        try {
            cursor = database.query(reminderIdsQuery)
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
        cursor?.use { c ->
            while (c.moveToNext()) {
                val id = c.getString(0)
                returnResult.add(id)
            }
        }

        return returnResult
    }

    /**
     * Collection stops at the first state for key. A key that is neither a due session nor stored
     * in the user table still resolves, to ReminderOff, from the last stage of get.
     */
    override suspend fun getReminder(key: ObjectIdentifier): ReminderState {
        return observeReminders(listOf(key)).first { it.identifier == key }
    }

    override fun observeReminders(ids: List<ObjectIdentifier>): Flow<ReminderState> {
        return get(ids)
    }

    override suspend fun setReminder(reminderState: ReminderState): ReminderState {
        // A state with a null status writes nothing and is returned unchanged.
        val status = reminderState.status ?: return reminderState
        val contentValues = ContentValues().apply {
            put("id", reminderState.identifier.id)
            put("type", reminderState.identifier.objectType.type)
            put("status", status.name)
        }

        var result: Long? = null
        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        try {
            // CONFLICT_REPLACE replaces any row that conflicts on a unique constraint.
            // insertWithOnConflict returns -1 on failure, and result stays null if the insert
            // threw.
            result = database.insertWithOnConflict(
                RemindersTable.tableName,
                null,
                contentValues,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            database.setTransactionSuccessful()
        } catch (exception: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  ${exception.message}")
        } finally {
            database.endTransaction()
        }
        // Only a non-negative row id counts as success; a null or -1 result ends in
        // ReminderException.
        if (result != null && result >= 0L)  return reminderState

        throw ReminderException()
    }

    /**
     * Deletes every row whose id column equals the decimal text of id, whatever its type. It
     * returns the number of rows deleted (0 when none match), or null when the delete threw and
     * was logged.
     */
    override suspend fun clearReminder(id: Int): Int? {
        val database = userDatabase.awaitFirst()
        var rowsAffected: Int? = null
        database.beginTransaction()
        try {
            rowsAffected = database.delete(RemindersTable.tableName, "id=?", arrayOf(id.toString()))
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  ${e.message}")
        } finally {
            database.endTransaction()
        }
        return rowsAffected
    }
}
