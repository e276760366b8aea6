/*
 * Reads schedule events, categories, per-item extra data and featured phrases from an SQLCipher
 * database and exposes each result as an RxJava Flowable. Every public method follows one path:
 * each database emitted by the constructor's Observable is mapped through a check that it is open,
 * then SQL built with SqlQuery, then a cursor that row mappers turn into model objects. The
 * optional type tables are probed on each emission. When all of them exist, the queries restrict
 * results to Session-typed or untyped events, and private or invite types are mapped to their item
 * types. Parsed date strings are memoized in a map that every query shares.
 */
package app.schedule.query

import android.database.Cursor
import android.database.sqlite.SQLiteException
import app.agenda.schedule.ItemTypes
import app.component.shortcut.EntityTypes
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.extensions.query
import app.schedule.api.data.EventRepository
import com.pritelor.proxy.data.local.AllowedTable
import app.schedule.api.data.model.Category
import app.schedule.api.data.model.EventFilter
import app.schedule.api.data.model.ExtraDataItem
import app.schedule.api.data.model.FeaturedPhrase
import app.schedule.api.data.model.SessionData
import e.c.n.a.g.database.generateSequence
import e.c.n.a.g.database.getOptionalInt
import e.c.n.a.g.database.getOptionalString
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.QueryBuilder as SqlQuery
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.DateTimeException
import java.util.Locale
import net.sqlcipher.database.SQLiteDatabase

/**
 * Holds no database of its own, so each subscriber re-runs its query whenever the Observable emits
 * a new database. The protected open query and mapper functions let a subclass change SQL or row
 * parsing without touching the reactive plumbing.
 */
open class EventDataSource(private val databaseObservable: Observable<SQLiteDatabase>) :
    EventRepository {
    /**
     * Columns are read by position in venueCategoryFromCursor, so VenueColumns.all() must list id,
     * title, image and colour in that order.
     */
    override fun venueCategories(): Flowable<List<Category>> =
        rowsOf(venueCategoryQuery(), ::venueCategoryFromCursor)

    /**
     * Only categories flagged show_in_filters = 1 are returned, as set in sessionCategoryQuery.
     */
    override fun sessionCategories(): Flowable<List<Category>> =
        rowsOf(sessionCategoryQuery(), ::sessionCategoryFromCursor)

    /**
     * Builds a map from event serial to identifier with its resolved type, used to give plain
     * serials the right ObjectType.
     */
    override suspend fun objectIdentifiersFor(keys: List<String>): Flowable<Map<String, ObjectIdentifier>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { database ->
            val db = database.takeIf { it.isOpen } ?: throw SQLiteException("Database is closed")
            // sqlite_master is queried with DISTINCT, so a count of three means all three type
            // tables exist; fewer means the schema has no event types.
            val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
            if (!isTypesPresent) {
                // With no type tables there is nothing to link ids to, so an empty map is emitted
                // rather than an error.
                return@map mapOf<String, ObjectIdentifier>()
            }
            val allIdMap = mutableMapOf<String, ObjectIdentifier>()
            // An empty key list adds no IN clause to typeEventLinksQuery, so every event-type link
            // in the database is returned.
            db.query(typeEventLinksQuery(keys)).use { cursor ->
                while (cursor.moveToNext()) {
                    // Column 0 is type_event_links.event_id and column 1 is type.name, as chosen
                    // in typeEventLinksQuery.
                    val (id, cursorType) = cursor.getString(0) to cursor.getString(1)
                    val type = when (cursorType) {
                        "Private Session" -> ItemTypes.privateSession
                        "Invite Session" -> ItemTypes.inviteSession
                        else -> EntityTypes.SESSION
                    }
                    // An event linked to several types gets one entry; the row read last
                    // overwrites the earlier ones.
                    allIdMap[id] = ObjectIdentifier(type, id)
                }
            }
            return@map allIdMap
        }
    }

    /**
     * BackpressureStrategy.LATEST keeps only the newest database if the consumer is still busy, so
     * stale emissions are skipped rather than queued.
     */
    override fun filteredEvents(filter: EventFilter): Flowable<List<SessionData>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                database.takeIf { it.isOpen }?.let { db ->
                    val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
                    // The two query variants differ only in the Session-or-untyped clause, which
                    // cannot be written when the type tables are absent because it refers to them.
                    db.query(if (isTypesPresent) filteredEventQuery(filter)
                        else filteredEventQueryPlain(filter)
                    ).use { cursor ->
                        cursor.generateSequence().mapNotNull(::eventFromCursor).toList()
                    }
                } ?: throw SQLiteException("Database is closed")
            }
    }

    /**
     * Emits only events whose type is "Private Session", each parsed by eventFromCursor.
     */
    override fun privateSessionEvents(): Flowable<List<SessionData>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST).map { database ->
            database.takeIf { it.isOpen }?.let { db ->
                val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
                // Without the type tables no event can be private, so an empty list is emitted.
                if (!isTypesPresent) {
                    return@map listOf<SessionData>()
                }

                // specialSessionsQuery adds type.name after the event columns, so eventFromCursor
                // still finds its fields at indices 0 to 9.
                db.query(specialSessionsQuery(listOf("Private Session"))).use { cursor ->
                    cursor.generateSequence().mapNotNull(::eventFromCursor).toList()
                }
            } ?: throw SQLiteException("Database is closed")
        }
    }

    /**
     * Returns all visible, non-TBA events. When the type tables exist, only events
     * typed as Session or without any type are returned.
     */
    override fun publicEvents(): Flowable<List<SessionData>> {
        // A closed database makes the map throw SQLiteException, which ends the Flowable with an
        // error rather than emitting.
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                database.takeIf { it.isOpen }?.let { db ->
                    val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
                    // mapNotNull drops rows whose start or stop time fails to parse, so an event
                    // with a malformed time silently disappears from the list.
                    db.query(if (isTypesPresent) publicEventQueryWithSessions()
                        else publicEventQuery()
                    ).use { cursor ->
                        cursor.generateSequence().mapNotNull(::eventFromCursor).toList()
                    }
                } ?: throw SQLiteException("Database is closed")
            }
    }

    /**
     * Returns the extension rows for the given keys, each tagged with an ObjectType looked up from
     * the type tables.
     */
    override fun extraDataFor(keys: List<String>, ids: List<ObjectIdentifier>): Flowable<List<ExtraDataItem>> {
        // Only the id strings are compared against cursor serials, so the ObjectType carried by
        // each input identifier plays no part in the lookup.
        val idsString = ids.map { it.id }
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                database.takeIf { it.isOpen }?.let { db ->
                    val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
                    // The type map is built from the private-session query and then passed to each
                    // extension row; serials not in it default to EntityTypes.SESSION.
                    val typeMap: Map<String, ObjectType> = if (isTypesPresent) {
                        db.query(specialSessionsQuery(listOf("Private Session"))).use { cursor ->

                            val result = mutableMapOf<String, ObjectType>()

                            while (cursor.moveToNext()) {
                                val id = cursor.getString(0)
                                // Rows for events outside the requested ids are skipped, which
                                // keeps the map limited to the caller's identifiers.
                                if (id !in idsString) {
                                    continue
                                }
                                // The type name is the last column because specialSessionsQuery
                                // appends type.name after EventColumns.all().
                                val conferenceEventType = cursor.getString(cursor.columnCount - 1)
                                val eventType = when (conferenceEventType) {
                                    "Private Session" -> ItemTypes.privateSession
                                    "Invite Session" -> ItemTypes.inviteSession
                                    else -> EntityTypes.SESSION
                                }
                                result[id] = eventType
                            }
                            result
                        }
                    } else {
                        // Without the type tables, every item falls back to EntityTypes.SESSION
                        // in extraDataFromCursor.
                        emptyMap()
                    }

                    // Every row of the extension query is kept, whether or not its serial was
                    // among the requested ids.
                    db.query(extraDataQuery(keys)).use { cursor ->
                        cursor.generateSequence().map { cursorRow ->
                            extraDataFromCursor(cursorRow, typeMap)
                        }.toList()
                    }
                } ?: throw SQLiteException("Database is closed")
            }
    }

    /**
     * Builds one FeaturedPhrase per ranked event, pairing the event identifier with the extension
     * value stored under featuredPhraseKey, or null when it has none.
     */
    override fun featuredPhrases(featuredPhraseKey: String): Flowable<List<FeaturedPhrase>> {
        return databaseObservable.toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                database.takeIf { it.isOpen }?.let { db ->
                    val allExtraData =
                        db.query(featuredPhraseQuery(featuredPhraseKey)).use { cursor ->
                            cursor.generateSequence().map { cursorRow ->
                                val key = cursorRow.getString(0)
                                // The value column is null for events without a matching
                                // extension, so isNull is checked to keep that null instead of
                                // reading a string.
                                val value = if (cursorRow.isNull(1)) { null } else cursorRow.getString(1)
                                key to value
                            }.toMap()
                        }

                    // The phrase rows are read before the type check, so the serials found there
                    // can limit the private-session query to just those events.
                    val isTypesPresent = db.query(typesetDefQuery).use { cursor -> cursor.count == typeTableNames.size }
                    val typeMap: Map<String, ObjectType> = if (isTypesPresent) {
                        // Passing the serials as filteredIds adds an event.serial IN clause, so
                        // only events that have phrases are typed.
                        db.query(specialSessionsQuery(
                                listOf("Private Session"),
                                allExtraData.keys.toList()
                            )
                        ).use { cursor ->
                            val result = mutableMapOf<String, ObjectType>()

                            while (cursor.moveToNext()) {
                                val id = cursor.getString(0)
                                // Unlike extraDataFor, ids are checked with a map-key lookup,
                                // which stays cheap for many phrases.
                                if (id !in allExtraData.keys) {
                                    continue
                                }
                                val conferenceEventType = cursor.getString(cursor.columnCount - 1)
                                val eventType = when (conferenceEventType) {
                                    "Private Session" -> ItemTypes.privateSession
                                    "Invite Session" -> ItemTypes.inviteSession
                                    else -> EntityTypes.SESSION
                                }
                                result[id] = eventType
                            }
                            result
                        }
                    } else {
                        emptyMap()
                    }

                    // A serial missing from the type map gets EntityTypes.SESSION.
                    allExtraData.map { (key, value) ->
                        FeaturedPhrase(ObjectIdentifier(typeMap[key] ?: EntityTypes.SESSION, key), value)
                    }
                } ?: throw SQLiteException("Database is closed")
            }
    }

    /**
     * Returns a query for visible events of the given types, optionally limited to the given ids.
     * The last column of the cursor is the type name.
     */
    private fun specialSessionsQuery(
        typeFilter: List<String>,
        filteredIds: List<String> = emptyList()
    ): SqlQuery {
        // Inner JOINs through type_event_links, type and type_definition mean only events with at
        // least one type bound to the event table are returned, one row per matching type.
        return SqlQuery.Builder().apply {
            table("event")
            // type.name goes last so callers can read it at columnCount - 1 without knowing how
            // many event columns there are.
            columns(EventColumns.all() + arrayOf("type.name"))
        }.build().apply {
            // Each ON keyword ends without a trailing space and the next fragment starts without
            // one, so these pairs rely on SqlQuery's append to separate them.
            append(" JOIN type_event_links ON")
            append("event.serial = type_event_links.event_id")
            append(" JOIN type ON")
            append("type_event_links.type_id = type.id")
            append(" JOIN type_definition ON")
            append("type.id = type_definition.type_id")
            append(" LEFT JOIN venue ON")
            append("event.venue = venue.serial")

            append(" LEFT JOIN Allowed ON")
            append(" CAST (event.serial as TEXT) = Allowed.id")
            // Do not return tba events ever!
            append(" WHERE COALESCE(event.is_tba, 0) != 1")
            // The WHERE test on Allowed.type turns the LEFT JOIN into a filter, so events without
            // an Allowed row are excluded too.
            append(" AND Allowed.type = 'event'")
            append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")

            append(" AND type_definition.table_name = ('event')")
            // Each type name is wrapped in single quotes, so a list of "Private Session" becomes
            // IN ('Private Session').
            if (typeFilter.isNotEmpty()) {
                append(" AND type.name IN (${typeFilter.joinToString { "'$it'" }})")
            }
            // Serials are joined without quotes and compared as numbers, e.g. ids 12 and 34 give
            // IN (12, 34).
            if (filteredIds.isNotEmpty()) {
                append(" AND event.serial IN (${filteredIds.joinToString()})")
            }
        }
    }

    /**
     * Lists event-to-type-name pairs for types defined on the event table, optionally narrowed to
     * the given event ids.
     */
    private fun typeEventLinksQuery(ids: List<String>): SqlQuery {
        return SqlQuery.Builder().apply {
            table("type_event_links")
            columns(arrayOf("type_event_links.event_id", "type.name"))
        }.build().apply {
            append(" JOIN type ON")
            append("type_event_links.type_id = type.id")
            append(" JOIN type_definition ON")
            append("type.id = type_definition.type_id")
            append(" AND type_definition.table_name = ('event')")
            // joinToString { it } leaves the ids unquoted, so they must be numeric serials.
            if (ids.isNotEmpty()) {
                append(" AND type_event_links.event_id in (${ids.joinToString { it }})")
            }

        }
    }

    /**
     * Pairs every ranked event serial with the value of the extension whose key matches, or null
     * when none matches, through a LEFT JOIN.
     */
    private fun featuredPhraseQuery(key: String): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event")
            columns(arrayOf("event.serial", "data_extensions.value") )
        }.build().apply {
            append(" LEFT JOIN data_extensions")
            append(" ON event.serial = (")
            append(" SELECT data_extensions.serial_ref")
            // Double quotes in the key are doubled, so a key of a"b becomes "a""b" in the SQL
            // text.
            append(" WHERE data_extensions.key = \"${key.replace("\"", "\"\"")}\"")
            append(")")
            // Only events with a non-null rank are returned, so unranked events never produce a
            // featured phrase.
            append(" WHERE event.rank IS NOT NULL")
        }
    }

    /**
     * Used when the type tables are absent; it applies only the TBA and Allowed filters, so every
     * visible event is returned regardless of type.
     */
    protected open fun publicEventQuery(): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event")
            columns(EventColumns.all())
        }.build().apply {
            append(" LEFT JOIN venue ON")
            append("event.venue = venue.serial")

            append(" LEFT JOIN Allowed ON")
            append(" CAST (event.serial as TEXT) = Allowed.id")
            // Do not return tba events ever!
            append(" WHERE COALESCE(event.is_tba, 0) != 1")
            // Rows must be allowed event entries whose allowed value differs from
            // AllowedTable.deniedValue().
            append(" AND Allowed.type = 'event'")
            append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")
        }
    }

    /**
     * Same filters as publicEventQuery plus a type clause, so it may only be used when the type
     * tables exist.
     */
    protected open fun publicEventQueryWithSessions(): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event")
            columns(EventColumns.all())
        }.build().apply {
            append(" LEFT JOIN venue ON")
            append("event.venue = venue.serial")

            append(" LEFT JOIN Allowed ON")
            append(" CAST (event.serial as TEXT) = Allowed.id")
            // Do not return tba events ever!
            append(" WHERE COALESCE(event.is_tba, 0) != 1")
            append(" AND Allowed.type = 'event'")
            append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")
            // An event passes if it is linked to the Session type, or if it has no type link at
            // all; events typed only as something else are excluded.
            append(" AND (event.serial IN (${sessionEventSerialsQuery()})")
            // nonSessionEventIdsQuery returns every event_id in type_event_links, whatever its
            // type, so NOT IN here means untyped.
            append(" OR event.serial NOT IN (${nonSessionEventIdsQuery()})")
            append(")")


        }
    }

    /**
     * Used by filteredEvents when the type tables are missing; apart from the Session-or-untyped
     * clause it builds the same SQL as filteredEventQuery.
     */
    protected open fun filteredEventQueryPlain(filter: EventFilter): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event")
            // DISTINCT collapses the duplicate rows that the category link and closure joins
            // produce when an event has several categories or ancestors.
            distinct(true)
            columns(
                EventColumns.all()
            )
        }.build().apply {

            // LEFT JOINs keep events with no category, so they still appear when no categoryIds
            // filter is set.
            append(" LEFT JOIN event_event_category_links ON")
            append("event.serial = event_event_category_links.event")

            // Joining through the closure table maps each linked category to its ancestors, so
            // filtering on a parent category also matches events in its child categories.
            append(" LEFT JOIN event_category_closure ON")
            append("event_event_category_links.event_category = event_category_closure.child_ref")

            append(" LEFT JOIN event_category ON")
            append("event_category_closure.parent_ref = event_category.serial")

            append(" LEFT JOIN venue ON")
            append("event.venue = venue.serial")

            append(" LEFT JOIN Allowed ON")
            append(" CAST(event.serial as TEXT) = Allowed.id")
            // Do not return tba events ever!
            append(" WHERE COALESCE(event.is_tba, 0) != 1")
            append(" AND Allowed.type = 'event'")
            append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")

            // Times are compared as text, which orders correctly only because formatDateTime
            // writes the same fixed-width UTC layout that parseDateTime reads back.
            filter.timeStart?.let {
                append(" AND event.time_start >= '${formatDateTime(it)}'")
            }
            filter.timeStop?.let {
                append(" AND event.time_stop <= '${formatDateTime(it)}'")
            }
            // Category ids are joined unquoted, e.g. ids 3 and 7 give event_category.serial in (3,
            // 7).
            filter.categoryIds?.let { categories ->
                append(" AND event_category.serial in " +
                        "(${categories.joinToString()})"
                )
            }
        }
    }

    /**
     * Used when all type tables exist; it combines the visibility filters, the Session-or-untyped
     * restriction and the optional time and category limits of the filter.
     */
    protected open fun filteredEventQuery(filter: EventFilter): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event")
            distinct(true)
            columns(
                EventColumns.all()
            )
        }.build().apply {

            append(" LEFT JOIN event_event_category_links ON")
            append("event.serial = event_event_category_links.event")

            append(" LEFT JOIN event_category_closure ON")
            append("event_event_category_links.event_category = event_category_closure.child_ref")

            append(" LEFT JOIN event_category ON")
            append("event_category_closure.parent_ref = event_category.serial")

            append(" LEFT JOIN venue ON")
            append("event.venue = venue.serial")

            append(" LEFT JOIN Allowed ON")
            append(" CAST(event.serial as TEXT) = Allowed.id")
            // Do not return tba events ever!
            append(" WHERE COALESCE(event.is_tba, 0) != 1")
            append(" AND Allowed.type = 'event'")
            append(" AND Allowed.allowed != ${AllowedTable.deniedValue()}")
            // Same Session-or-untyped clause as publicEventQueryWithSessions, applied before the
            // filter's time and category limits.
            append(" AND (event.serial IN (${sessionEventSerialsQuery()})")
            append(" OR event.serial NOT IN (${nonSessionEventIdsQuery()})")
            append(")")

            filter.timeStart?.let {
                append(" AND event.time_start >= '${formatDateTime(it)}'")
            }
            filter.timeStop?.let {
                append(" AND event.time_stop <= '${formatDateTime(it)}'")
            }
            filter.categoryIds?.let { categories ->
                append(" AND event_category.serial in " +
                        "(${categories.joinToString()})"
                )
            }
        }
    }

    /**
     * Converts to UTC before formatting, e.g. 10:00 at offset +02:00 is written as 08:00:00 on the
     * same day.
     */
    private fun formatDateTime(time: ZonedDateTime): String {
        // Locale.US keeps the digits ASCII whatever the device locale, so the text matches the
        // stored strings.
        val pattern = "yyyy-MM-dd HH:mm:ss"
        return DateTimeFormatter.ofPattern(pattern, Locale.US)
            .format(time.toOffsetDateTime().atZoneSameInstant(ZoneOffset.UTC))
    }

    /**
     * Returns bare SQL text for embedding as a subquery; it selects the serials of events linked
     * to the Session type defined on the event table.
     */
    private fun sessionEventSerialsQuery(): String {
        return SqlQuery.Builder().apply {
            table("event")
            columns(arrayOf("event.serial"))
        }.build().apply {
            append(" JOIN type_event_links ON")
            append("event.serial = type_event_links.event_id")
            append(" JOIN type ON")
            append("type_event_links.type_id = type.id")
            append(" JOIN type_definition ON")
            append("type.id = type_definition.type_id")
            // The type name is fixed here, so only the exact name 'Session' counts.
            append(" WHERE type.name IN ('Session')")
            append(" AND type_definition.table_name = ('event')")
        }.sql

    }

    /**
     * Returns every event_id that has any type link, used to tell untyped events apart.
     */
    private fun nonSessionEventIdsQuery(): String {
        return SqlQuery.Builder().apply {
            table("type_event_links")
            columns(arrayOf("type_event_links.event_id"))
        }.build().sql
    }

    /**
     * Session categories are read from event_category; sessionCategoryFromCursor expects id,
     * title, image and colour in that column order.
     */
    protected open fun sessionCategoryQuery(): SqlQuery {
        return SqlQuery.Builder().apply {
            table("event_category")
            where("event_category.show_in_filters = 1")
            columns(CategoryColumns.all())
        }.build()
    }

    /**
     * No WHERE clause is added, so every venue category row is returned.
     */
    protected open fun venueCategoryQuery(): SqlQuery {
        return SqlQuery.Builder().apply {
            table("venue_category")
            columns(VenueColumns.all())
        }.build()
    }

    /**
     * Fetches extension rows for table 'e' whose key is one of the given keys; single quotes in
     * keys are doubled, so O'Neil becomes 'O''Neil'.
     */
    protected open fun extraDataQuery(keys: List<String>): SqlQuery {
        return SqlQuery.Builder().apply {
            table("data_extensions")
            where("data_extensions.table_name == 'e' ")
            where(" AND ")
            where("data_extensions.key " +
                    "in (${keys.joinToString { "'${it.replace("'", "''")}'" }})")

            columns(DataExtensionColumns.all())
        }.build()
    }

    /**
     * Query for which of the type tables exist in the database
     */
    private val typesetDefQuery: SqlQuery
        get() {
        // Probes the schema by table name; an absent table yields no row, so the count can fall
        // below three.
        return SqlQuery.Builder().apply {
            table("sqlite_master")
            // DISTINCT is needed because indexes and triggers share their table's tbl_name in
            // sqlite_master and would otherwise inflate the count.
            distinct(true)
            columns(arrayOf("tbl_name"))
            where("tbl_name in (${typeTableNames.joinToString { "'$it'" }})")
        }.build()
    }

    // Event types are only available when all of these tables exist
    private val typeTableNames = listOf(
        "type",
        "type_definition",
        "type_event_links"
    )

    /**
     * Returns a flow of all the rows of a particular query
     */
    protected open fun<T> rowsOf(query: SqlQuery, cursorTransform: (Cursor) -> T): Flowable<List<T>> {
        // Shared helper for the category queries: each database emission re-runs the fixed query
        // and maps every row with cursorTransform.
        return databaseObservable
            .toFlowable(BackpressureStrategy.LATEST)
            .map { database ->
                database.takeIf { it.isOpen }?.let { db ->
                    db.query(query).use { cursor ->
                        cursor.generateSequence().map(cursorTransform).toList()
                    }
                } ?: throw SQLiteException("Database is closed")
            }
    }

    /**
     * Returns a session category from a cursor row in the db
     */
    protected open fun sessionCategoryFromCursor(cursor: Cursor): Category {
        // Index 2 holds the optional image id and index 3 the optional colour, so the named
        // arguments do not follow column order.
        return Category(
            id = cursor.getString(0),
            title = cursor.getString(1),
            colorString = cursor.getOptionalString(3),
            imageId = cursor.getOptionalInt(2)
        )
    }

    /**
     * Returns a venue category from a cursor row in the db
     */
    protected open fun venueCategoryFromCursor(cursor: Cursor): Category {
        // Reads the same column layout as sessionCategoryFromCursor, so VenueColumns.all() must
        // order its columns the same way.
        return Category(
            id = cursor.getString(0),
            title = cursor.getString(1),
            colorString = cursor.getOptionalString(3),
            imageId = cursor.getOptionalInt(2)
        )
    }

    /**
     * Parses a DateTime from a database cursor column.
     */
    private fun Cursor.parseDateTime(column: Int): ZonedDateTime? {
        // A null column gives null straight away; a string seen before is answered from dateCache
        // without parsing again.
        return getString(column)?.let { dateString ->
            if (dateCache.containsKey(dateString)) {
                // The cache only ever holds successful parses, so a malformed string is parsed
                // again every time it is read.
                return dateCache[dateString]
            }
            try {
                // Fixed layout "yyyy-MM-dd HH:mm:ss", read as UTC
                require(dateString.length == 19) { "Required string length of 19, found ${dateString.length}" }
                // These checks fix the separators of the yyyy-MM-dd HH:mm:ss layout; a failed
                // require throws IllegalArgumentException, which the second catch turns into null.
                require(dateString[4] == '-') { "Missing required '-' at index 4" }
                require(dateString[7] == '-') { "Missing required '-' at index 7" }
                require(dateString[10] == ' ') { "Missing required ' ' at index 10" }
                require(dateString[13] == ':') { "Missing required ':' at index 13" }
                require(dateString[16] == ':') { "Missing required ':' at index 16" }
                // Digits are combined by place value, e.g. characters 14 at indices 11 and 12 give
                // 1 * 10 + 4 = 14 for the hour.
                val year = Character.digit(dateString[0], 10) * 1000 +
                        Character.digit(dateString[1], 10) * 100 +
                        Character.digit(dateString[2], 10) * 10 +
                        Character.digit(dateString[3], 10)
                val month = Character.digit(dateString[5], 10) * 10 + Character.digit(dateString[6], 10)
                val day = Character.digit(dateString[8], 10) * 10 + Character.digit(dateString[9], 10)
                val hour = Character.digit(dateString[11], 10) * 10 + Character.digit(dateString[12], 10)
                val minute = Character.digit(dateString[14], 10) * 10 + Character.digit(dateString[15], 10)
                val second = Character.digit(dateString[17], 10) * 10 + Character.digit(dateString[18], 10)
                // ZonedDateTime.of throws DateTimeException for out-of-range fields such as month
                // 13, which the first catch turns into null.
                ZonedDateTime.of(year, month, day, hour, minute, second, 0, ZoneOffset.UTC).also { dateTime ->
                    dateCache[dateString] = dateTime
                }
            } catch (exception: DateTimeException) {
                // Parse failures are logged at verbose level only and reported to the caller as
                // null, never thrown.
                LogUtil.logVerbose("LocalDatabaseSource", "Error parsing database DateTime string: " + dateString)
                null
            } catch (exception: IllegalArgumentException) {
                LogUtil.logVerbose("LocalDatabaseSource", "Error parsing database DateTime string: " + dateString)
                null
            }
        }
    }

    /**
     * Returns a Session instance from the database cursor row.
     */
    protected open fun eventFromCursor(cursor: Cursor): SessionData? {
        // Column 2 holds the start and column 3 the stop, both in the fixed UTC text layout.
        val timeStart = cursor.parseDateTime(2)
        val timeStop = cursor.parseDateTime(3)

        // Either the timeStart or the timeStop is null, so no time is set.
        if (timeStart == null || timeStop == null) {
            // Returning null lets mapNotNull in the callers drop events that lack a usable start
            // or stop time.
            return null
        }

        // Return the event with the parsed ID and name.
        return SessionData(
            eventIdentifier = cursor.getString(0),
            name = cursor.getString(1),
            startDate = timeStart,
            stopDate = timeStop,
            imageQuery = cursor.getString(4),
            location = cursor.getString(5),
            sortName = cursor.getString(6),
            categories = parseIdList(ItemTypes.sessionCategory, cursor.getString(7))
                    + parseIdList(ItemTypes.venueCategory, cursor.getString(8)),
            className = cursor.getString(9)

        )
    }

    /**
     * Converts a comma-separated string of identifiers to ObjectIdentifiers of the given type.
     */
    private fun parseIdList(type: ObjectType, identifiers: String?): List<ObjectIdentifier> {
        // Null or empty input yields an empty list; otherwise "12, 34" becomes identifiers 12 and
        // 34 after trimming.
        return identifiers?.takeUnless { it.isEmpty() }
            ?.split(",")
            ?.map { ObjectIdentifier(type, it.trim()) }
            ?: emptyList()
    }

    /**
     * Expects the extension row to hold serial, key and value at indices 0 to 2, the order
     * DataExtensionColumns.all() must provide.
     */
    protected open fun extraDataFromCursor(
        cursor: Cursor,
        typeMap: Map<String, ObjectType>
    ): ExtraDataItem {
        val serial = cursor.getString(0)
        // Serials with no entry, including every serial when the type tables are absent, default
        // to EntityTypes.SESSION.
        val itemType = typeMap[serial] ?: EntityTypes.SESSION
        return ExtraDataItem(
            id = serial,
            key = cursor.getString(1),
            value = cursor.getString(2),
            type = itemType
        )
    }

    /**
     * Lives as long as this instance and is shared by every query and thread using it; entries are
     * never removed, so it grows with each distinct date string read.
     */
    private var dateCache: MutableMap<String, ZonedDateTime> = mutableMapOf()
}
