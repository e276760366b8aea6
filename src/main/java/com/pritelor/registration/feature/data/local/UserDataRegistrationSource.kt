/*
 * Reads and writes event registration statuses: writes go to a registration table in the user
 * database, and reads combine that table with event and session-type tables in the schedule
 * database. Each database comes from an Observable. One-shot calls take its first emission, while
 * get(ids) follows every emission and yields a fresh inner flow of results whenever either
 * database changes. That stream resolves statuses in three passes that share one set of unresolved
 * identifiers: sessions needing no registration, then stored rows, then NotRegistered for whatever
 * is left. The private and invite lookups first confirm that their type tables exist, and fall
 * back to empty or unchanged results.
 */
package com.pritelor.registration.feature.data.local

import android.content.ContentValues
import android.database.Cursor
import app.component.shortcut.EntityTypes
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.database.cursor.getDate
import app.extensions.query
import com.pritelor.registration.api.LocalRegistrationException
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationStatus
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.awaitFirst
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import registration.session.Session

internal class UserDataRegistrationSource(
    private val userDatabase: Observable<SQLiteDatabase>,
    private val scheduleDatabase: Observable<SQLiteDatabase>
) : RegistrationDao {

    /**
     * Tables the private/invite join needs; the existence check compares the number of matching
     * sqlite_master rows with this list's size, 3.
     */
    private val tableNames = listOf("type", "type_definition", "type_event_links")

    /**
     * Quotes a value as an SQL string literal and doubles embedded quotes, so it's becomes
     * 'it''s'; a null value becomes the text null inside quotes.
     */
    private fun sqlLiteral(value: Any?): String =
        "'" + value.toString().replace("'", "''") + "'"

    /**
     * Selects the event id (column 0) and type name (column 1) for events linked to the Private
     * Session or Invite Session types whose definition applies to the event table. With an empty
     * ids list every such event is returned, otherwise only the given event ids.
     */
    private fun buildPrivateInviteQuery(ids: List<String> = emptyList()): QueryBuilder {
        return QueryBuilder.Builder().apply {
            from("type_event_links")
            columns("type_event_links.event_id", "type.name")
        }.build().apply {
            append(" JOIN type ON")
            append("type_event_links.type_id = type.id")
            append(" JOIN type_definition ON")
            append("type.id = type_definition.type_id")
            append(" AND type.name IN (")
            append("'Private Session','Invite Session'")

            append(")")

            append(" WHERE type_definition.table_name = ('event')")

            if (ids.isNotEmpty()) {
                append(" AND type_event_links.event_id in (${ids.joinToString { sqlLiteral(it) }})")
            }
        }
    }

    /**
     * Lists which of the tables in tableNames exist in sqlite_master; DISTINCT keeps the row count
     * equal to the number found, so 3 means all are present.
     */
    private fun buildTableExistsQuery() = QueryBuilder.Builder().apply {
        from("sqlite_master")
        distinct(true)
        columns("tbl_name")
        append("tbl_name in (${tableNames.joinToString { "'$it'" }})")
    }.build()

    /**
     * Emits one result per row, reading the id from column 0, the type from column 1 and the
     * status name from column 2, so the query must select in that order. Reading stops once the
     * database closes, and SQL errors surface as LocalRegistrationException.
     */
    private fun query(
        database: SQLiteDatabase,
        sqlQuery: QueryBuilder
    ): Flow<RegistrationResult> = flow {
        try {
            database.query(sqlQuery).use { queryResults ->
                while (database.isOpen && queryResults.moveToNext()) {
                    val identifier = ObjectIdentifier(
                        objectType = ObjectType(queryResults.getString(1)),
                        id = queryResults.getString(0)
                    )
                    // A stored status name that matches no enum constant is reported as
                    // CannotRegister rather than failing the stream.
                    val status = try {
                        RegistrationStatus.valueOf(
                            queryResults.getString(2)
                        )
                    } catch (e: IllegalArgumentException) {
                        RegistrationStatus.CannotRegister
                    }
                    emit(RegistrationResult(identifier, status))
                }
            }
        } catch (e: SQLException) {
            throw LocalRegistrationException(cause = e)
        }
    }

    /**
     * Saves registration status for a list of events
     */
    override suspend fun set(
        registrations: List<RegistrationResult>,
        replaceAll: Boolean
    ): List<RegistrationResult> = userDatabase.awaitFirst().let { database ->
        database.beginTransaction()
        // Stays null unless a SQLite error occurs, and decides whether the transaction is marked
        // successful.
        var exception: SQLiteException? = null
        // Stays null when the writes fail, which makes the final elvis throw
        // LocalRegistrationException.
        var results: MutableList<RegistrationResult>? = null
        try {
            try {
                if (replaceAll) {
                    // A null where clause deletes every row, so with replaceAll the table ends up
                    // holding only this batch.
                    database.delete(RegistrationTable.tableName, null, emptyArray())
                }
                val savedRegistrations = ArrayList<RegistrationResult>(registrations.size)

                registrations.forEach { registrationStatus ->
                    registrationStatus.status?.let { status ->
                        val identifierValues = ContentValues()
                        identifierValues.put("id", registrationStatus.identifier.id)
                        identifierValues.put("type", registrationStatus.identifier.objectType.type)
                        identifierValues.put("status", status.name)
                        // CONFLICT_REPLACE replaces any row that conflicts on a constraint, so
                        // saving the same identifier twice keeps the newer status.
                        val rowId = database.insertWithOnConflict(
                            RegistrationTable.tableName,
                            null,
                            identifierValues,
                            SQLiteDatabase.CONFLICT_REPLACE
                        )
                        // insertWithOnConflict returns -1 on failure; setTransactionSuccessful is
                        // then never reached, so endTransaction rolls back the whole batch.
                        if (rowId < 0) {
                            throw LocalRegistrationException()
                        }
                    }
                    // Entries with a null status are not written but are still part of the
                    // returned list.
                    savedRegistrations.add(registrationStatus)
                }
                results = savedRegistrations
            } catch (e: SQLiteException) {
                exception = e
            }
            // The commit is marked only when no write failed; a failure here is kept for the log
            // below.
            exception ?: try {
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                exception = e
            }
            exception?.let {
                LogUtil.logVerbose(database.toString(), "SQLException:  " + it.message)
            }
        } finally {
            // Runs on every path; without a prior setTransactionSuccessful it rolls back.
            database.endTransaction()
        }
        results
    } ?: throw LocalRegistrationException()

    /**
     * Writes one status by insert-or-replace. A registration whose status is null is returned as
     * is, without touching the database. A failed or errored insert throws
     * LocalRegistrationException after the transaction has been rolled back.
     */
    override suspend fun set(
        registration: RegistrationResult
    ): RegistrationResult = registration.status?.let { status ->
        val values = ContentValues()
        values.put("id", registration.identifier.id)
        values.put("type", registration.identifier.objectType.type)
        values.put("status", status.name)

        val database = userDatabase.awaitFirst()
        database.beginTransaction()
        // Stays null if the insert throws, which the check below treats as failure.
        var result: Long? = null

        try {
            result = database.insertWithOnConflict(
                RegistrationTable.tableName,
                null, values,
                SQLiteDatabase.CONFLICT_REPLACE
            )
            database.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            LogUtil.logVerbose(database.toString(), "SQLException:  " + e.message)
        } finally {
            database.endTransaction()
        }

        if (result != null && result >= 0) {
            registration
        } else {
            null
        } ?: throw LocalRegistrationException()
    } ?: registration

    /**
     * Takes the first inner flow of the combined stream and its first result; if either database
     * is closed that flow emits nothing and first() throws NoSuchElementException.
     */
    override suspend fun get(key: ObjectIdentifier): RegistrationResult {
       return get(setOf(key)).first().first()
    }

    /**
     * Collects the ids of rows whose status string is Registered or Mandatory; a failed query is
     * logged and yields an empty list.
     */
    override suspend fun getRegisteredIds(): List<String> = QueryBuilder.Builder().apply {
        from(RegistrationTable.tableName)
        columns("id")
        append("status in (")
        append("'${RegistrationStatus.Registered}',")
        append("'${RegistrationStatus.Mandatory}'")
        append(")")
    }.build().let { registeredIdsQuery ->
        val registeredIds = mutableListOf<String>()
        userDatabase.awaitFirst().apply {
            beginTransaction()
        }.let { database ->
            var results: Cursor? = null
            try {
                results = database.query(registeredIdsQuery)
                database.setTransactionSuccessful()
            } catch (e: SQLiteException) {
                LogUtil.logVerbose(database.toString(), "SQLException:  " + e.message)
            } finally {
                database.endTransaction()
            }
            // The cursor is read after endTransaction; if the query threw, results is null and the
            // use block is skipped.
            results
        }?.use { query ->
            while (query.moveToNext()) {
                registeredIds.add(
                    query.getString(0)
                )
            }
        }
        registeredIds
    }

    /**
     * Reads the private and invite sessions with a single read of the schedule database
     * each time this is called.
     */
    override suspend fun getPrivateInviteSessionObjects(ids: List<String>): List<ObjectIdentifier> {
        val privateInviteQuery = buildPrivateInviteQuery(ids)
        return try {
            scheduleDatabase
                .awaitFirst()
                .run {
                    // A closed database throws IllegalStateException here, which the catch below
                    // turns into an empty list, as it does for any query error.
                    check(isOpen) { "Database is closed" }
                    val exists = query(buildTableExistsQuery()).use { query ->
                        query.count == tableNames.size
                    }
                    // This return exits the whole function because run is inline; a schedule
                    // database missing any of the three tables yields no objects.
                    if (!exists) return emptyList()
                    val objectIds = mutableListOf<ObjectIdentifier>()
                    query(privateInviteQuery).use {
                        while (it.moveToNext()) {
                            val id = it.getString(0)
                            objectIds.add(
                                ObjectIdentifier(
                                    id = id,
                                    objectType = getObjectTypeForName(it.getString(1))
                                )
                            )
                        }
                    }
                    objectIds
                }
        } catch (e: Exception) {
            emptyList()
        }
    }

    /**
     * Maps the join's type name to an entity type; null or any other name falls back to SESSION.
     */
    private fun getObjectTypeForName(typeName: String?): ObjectType {
        return when (typeName) {
            "Private Session" -> EntityTypes.PRIVATE_SESSION
            "Invite Session" -> EntityTypes.INVITE_SESSION
            else -> EntityTypes.SESSION
        }
    }

    /**
     * Rewrites the object type of registrations whose id belongs to a private or invite session,
     * matching on id alone. Trace: input [A(session,7), B(session,8)] with row (7, Private
     * Session) gives [B, A with type PRIVATE_SESSION], since corrected entries are removed and
     * appended at the end.
     */
    override suspend fun getCorrectedRegistrations(
        registrations: List<RegistrationResult>
    ): List<RegistrationResult> {
        val privateInviteQuery = buildPrivateInviteQuery()
        // This is an edited copy; registrations stays untouched so it can be returned on error.
        val correctedRegistrations = registrations.toMutableList()
        return try {
            scheduleDatabase
                .awaitFirst()
                .run {
                    check(isOpen) { "Database is closed" }
                    val exists = query(buildTableExistsQuery()).use { query ->
                        query.count == tableNames.size
                    }
                    // Without these tables there is nothing to correct, so the input is returned
                    // unchanged, as it is when the query below fails.
                    if (!exists) return registrations
                    query(privateInviteQuery).use {
                        while (it.moveToNext()) {
                            val id = it.getString(0)
                            val objectType = getObjectTypeForName(it.getString(1))

                            // Searches the original list, so the first registration with this id
                            // is the one replaced, whatever its stored type.
                            registrations.firstOrNull { it.identifier.id == id }?.let {
                                correctedRegistrations.remove(it)
                                correctedRegistrations.add(
                                    it.copy(
                                        identifier = ObjectIdentifier(
                                            id = id,
                                            objectType = objectType
                                        )
                                    )
                                )
                            }
                        }
                    }
                    correctedRegistrations
                }
        } catch (e: Exception) {
            registrations
        }
    }

    /**
     * Looks up the event and the given sessions in one query and maps each serial to a Session. An
     * empty serials list returns an empty map without reading the event. Rows missing a start or
     * stop time are left out, and query errors propagate.
     */
    override suspend fun getSessions(eventSerial: String, serials: List<String>): Map<String, Session> {
        if (serials.isEmpty()) {
            return mapOf()
        }
        // The event serial is included, so the event also appears in the map when it has both
        // dates.
        val allSerials = listOf(eventSerial) + serials
        val sessionsQuery = QueryBuilder.Builder().apply {
            from("event")
            columns("serial", "name", "time_start", "time_stop")
            append("serial in (")
            append(allSerials.joinToString { sqlLiteral(it) })
            append(")")
        }.build()

        val sessions = mutableMapOf<String, Session>()
        scheduleDatabase.awaitFirst().query(sessionsQuery).use {
            while (it.moveToNext()) {
                val id = it.getString(0)
                val name = it.getString(1)
                val timeStart = it.getDate(2)
                val timeStop = it.getDate(3)
                if (timeStart != null && timeStop != null) {
                    sessions[id] = Session(
                        id = id,
                        title = name,
                        timeStart = timeStart,
                        timeStop = timeStop
                    )
                }
            }
        }
        return sessions
    }

    /**
     * Yields a new inner flow each time either database observable emits, once both have emitted;
     * LATEST drops intermediate databases if the collector is slow. With null ids every
     * non-required event and every stored row is reported.
     */
    override fun get(
        ids: Set<ObjectIdentifier>?
    ): Flow<Flow<RegistrationResult>> {
        val userDbStream = userDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
        val scheduleDbStream = scheduleDatabase.toFlowable(BackpressureStrategy.LATEST).asFlow()
        return combine(userDbStream, scheduleDbStream, flowOf(ids)) { userDb, scheduleDb, ids ->
            flow<RegistrationResult> {
                // A closed database ends the inner flow with no results.
                if (!userDb.isOpen) {
                    return@flow
                }
                if (!scheduleDb.isOpen) {
                    return@flow
                }
                // Holds the identifiers not yet given a status; each pass below removes those it
                // resolves, by equality of ObjectIdentifier.
                val missedIds = ids?.toMutableSet() ?: mutableSetOf()

                val sessionType = ObjectType("session")
                val privateSessionType = ObjectType("private_session")
                val inviteSessionType = ObjectType("invite_session")
                val sessionTypes = setOf(
                    sessionType, privateSessionType, inviteSessionType
                )
                // Numeric ids of the three session types, joined with ", "; the numeric filter
                // matters because these serials are placed in the SQL unquoted. The value is null
                // when ids is null, which leaves the event query unfiltered.
                val sessionSerials = ids
                    ?.filter { id ->
                        sessionTypes.any { it.type == id.objectType.type }
                    }
                    ?.filter {
                        it.id.toLongOrNull() != null
                    }
                    ?.joinToString { it.id }

                try {
                    // make sure that non required sessions do not have an id looked up in the local registration db
                    QueryBuilder.Builder().apply {
                        from("event")
                        columns("serial")
                        append("(")
                        append("registration_requirement != 1")
                        append(" OR ")
                        append("registration_requirement IS NULL")
                        append(")")
                        if (sessionSerials != null) {
                            append(" AND ")
                            append("serial in (${sessionSerials})")
                        }
                    }.build().let { sqlQuery ->
                        scheduleDb.query(sqlQuery).use {
                            // we have to make sure we are still subscribed,
                            // at least we have to make sure db is not closed
                            while (
                                scheduleDb.isOpen &&
                                it.moveToNext()
                            ) {
                                val serial = it.getString(0)
                                // Every non-required serial gets CannotRegister under all three
                                // session types, so one serial yields three results even if only
                                // one type was requested. Trace: ids {(session,12),(speaker,5)}
                                // with event 12 not required emits session, private_session and
                                // invite_session 12, leaving missedIds {(speaker,5)}.
                                sessionTypes.forEach { objectType ->
                                    val objectIdentifier = ObjectIdentifier(
                                        objectType = objectType,
                                        id = serial
                                    )
                                    missedIds.remove(objectIdentifier)
                                    emit(
                                        RegistrationResult(
                                            identifier = objectIdentifier,
                                            status = RegistrationStatus.CannotRegister
                                        )
                                    )
                                }
                            }
                        }
                    }
                } catch (e: SQLException) {
                    throw LocalRegistrationException(cause = e)
                }

                // check local registration db for components that can be registered
                QueryBuilder.Builder().apply {
                    from(RegistrationTable.tableName)
                    columns(RegistrationTable.columns)
                    if (ids != null) {
                        // Types come from all requested ids but ids only from those still
                        // unresolved, and the two lists are matched independently.
                        val typesStr = ids.joinToString {
                            sqlLiteral(it.objectType.type)
                        }
                        val idsStr = missedIds.joinToString {
                            sqlLiteral(it.id)
                        }
                        append("type in ($typesStr)")
                        append(" AND ")
                        append("id in ($idsStr)")
                    }
                }.build().let { presentRegistrationSql ->
                    emitAll(
                        query(
                            database = userDb,
                            sqlQuery = presentRegistrationSql
                        ).map {
                            // emitAll finishes collecting before the next step runs, so missedIds
                            // is fully updated when the leftovers are built.
                            missedIds.remove(it.identifier)
                            it
                        }
                    )
                }

                // fill in the rest as not registered
                val missedRegistrations = missedIds.map {
                    RegistrationResult(
                        identifier = it,
                        status = RegistrationStatus.NotRegistered
                    )
                }
                missedRegistrations.forEach {
                    emit(it)
                }
            }
        }
    }
}
