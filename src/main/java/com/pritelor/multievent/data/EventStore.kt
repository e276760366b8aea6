/*
 * Stores the event catalog per cluster in the events table, one row per event. The event itself is
 * kept as JSON text, and its private codes sit in their own columns. Every write increments a
 * counter held in a state flow. getEvents maps each counter value to a fresh query, so its
 * collectors re-read the cluster after each change. values and read are the two halves of that
 * JSON mapping and must use the same keys.
 */
package com.pritelor.multievent.data

import android.content.ContentValues
import android.database.Cursor
import java.time.ZoneId
import java.time.ZonedDateTime
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import net.sqlcipher.database.SQLiteDatabase
import org.json.JSONArray
import org.json.JSONObject

/**
 * The event catalog kept in app.db, by cluster: the source of truth of DefaultEventRepository.
 * Readers of a cluster see each save, update and delete.
 */
class EventStore(private val database: SQLiteDatabase) {

    /**
     * Only the emissions of this counter matter, not its value. A StateFlow drops equal values, so
     * each write increments it to force a new emission.
     */
    private val changes = MutableStateFlow(0)

    /**
     * The query runs on every emission, and a cluster with no rows yields null rather than an
     * empty list.
     */
    fun getEvents(cluster: String): Flow<List<EventDTO>?> = changes.map { query(cluster, null).ifEmpty { null } }

    /**
     * Reads the table once without watching for changes. The result is null when the cluster has
     * no event with that id.
     */
    fun getEvent(cluster: String, id: String): EventDTO? = query(cluster, id).firstOrNull()

    suspend fun saveEvents(cluster: String, events: List<EventDTO>) {
        // The delete and the inserts commit together. If anything throws before
        // setTransactionSuccessful, endTransaction rolls all of them back. Each position is the
        // event's list index, which is the order that query sorts by.
        database.beginTransaction()
        try {
            database.delete(AppDatabaseEventsTable.tableName, "cluster = ?", arrayOf(cluster))
            events.forEachIndexed { position, event -> database.insert(AppDatabaseEventsTable.tableName, null, values(cluster, position, event)) }
            database.setTransactionSuccessful()
        } finally {
            database.endTransaction()
        }
        // The counter is incremented only after the transaction has ended, so collectors re-query
        // committed rows.
        changes.value++
    }

    suspend fun deleteEvents() {
        database.delete(AppDatabaseEventsTable.tableName, null, null)
        changes.value++
    }

    /** Replaces the stored event of that id in every cluster; false when none is stored. */
    suspend fun updateEvent(event: EventDTO): Boolean {
        // A null cluster and a null position leave those columns out of the update, so each
        // matching row keeps its cluster and its place in the list.
        val values = values(null, null, event)
        val updated = database.update(AppDatabaseEventsTable.tableName, values, "id = ?", arrayOf(event.id)) > 0
        changes.value++
        return updated
    }

    /**
     * With no id, returns the whole cluster in position order. With an id, returns only that
     * cluster's rows for the id. Columns are read by index: 0 is the event JSON, 1 is private_code
     * and 2 is private_codes.
     */
    private fun query(cluster: String, id: String?): List<EventDTO> =
        database.query(
            AppDatabaseEventsTable.tableName, arrayOf("event", "private_code", "private_codes"),
            if (id == null) "cluster = ?" else "cluster = ? AND id = ?",
            if (id == null) arrayOf(cluster) else arrayOf(cluster, id), null, null, "position",
        ).use { cursor -> generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList() }

    /**
     * JSONObject.put with a null value removes the key, so null fields are simply absent from the
     * stored JSON. read treats an absent key as null through isNull.
     */
    private fun values(cluster: String?, position: Int?, event: EventDTO) = ContentValues().apply {
        cluster?.let { put("cluster", it) }
        position?.let { put("position", it) }
        put("id", event.id)
        put("private_code", event.privateCode)
        put("private_codes", JSONArray(event.privateCodes).toString())
        put("event", JSONObject().apply {
            put("id", event.id); put("title", event.title)
            // Times are stored as ZonedDateTime text and the zone as its id, which read turns back
            // into values with ZonedDateTime.parse and ZoneId.of.
            put("startDateTime", event.startDateTime.toString()); put("endDateTime", event.endDateTime.toString())
            put("timeZone", event.timeZone.id); put("city", event.city); put("country", event.country)
            put("latitude", event.latitude); put("longitude", event.longitude); put("image", event.image)
            put("thumbImage", event.thumbImage); put("backgroundImage", event.backgroundImage)
            put("description", event.description); put("website", event.website); put("venue", event.venue)
            put("isActive", event.isActive); put("originalId", event.originalId); put("originalCode", event.originalCode)
            put("registrationLink", event.registrationLink); put("passwordResetPageUrl", event.passwordResetPageUrl)
            put("authUrl", event.authUrl); put("authToken", event.authToken); put("isLoginRequired", event.isLoginRequired)
            put("extra", event.extra); put("isMagicLinkEnabled", event.isMagicLinkEnabled)
            // The access date is stored as epoch milliseconds and rebuilt with Date(long).
            put("accessDate", event.accessDate?.time); put("isFeatured", event.isFeatured)
        }.toString())
    }

    private fun read(cursor: Cursor): EventDTO {
        val json = JSONObject(cursor.getString(0))
        fun text(name: String): String? = if (json.isNull(name)) null else json.getString(name)
        fun number(name: String): Double? = if (json.isNull(name)) null else json.getDouble(name)
        // A null private_codes column reads as an empty set.
        val codes = JSONArray(cursor.getString(2) ?: "[]")
        return EventDTO(
            id = json.getString("id"), title = text("title"),
            startDateTime = ZonedDateTime.parse(json.getString("startDateTime")),
            endDateTime = ZonedDateTime.parse(json.getString("endDateTime")),
            timeZone = ZoneId.of(json.getString("timeZone")), city = text("city"), country = text("country"),
            latitude = number("latitude"), longitude = number("longitude"), image = text("image"),
            thumbImage = text("thumbImage"), backgroundImage = text("backgroundImage"),
            description = text("description"), website = text("website"), venue = text("venue"),
            isActive = json.getBoolean("isActive"), originalId = text("originalId"), originalCode = text("originalCode"),
            registrationLink = text("registrationLink"), passwordResetPageUrl = text("passwordResetPageUrl"),
            authUrl = text("authUrl"), authToken = text("authToken"), isLoginRequired = json.getBoolean("isLoginRequired"),
            extra = text("extra"), isMagicLinkEnabled = json.getBoolean("isMagicLinkEnabled"),
            accessDate = if (json.isNull("accessDate")) null else Date(json.getLong("accessDate")),
            isFeatured = json.getBoolean("isFeatured"), privateCode = cursor.getString(1),
            privateCodes = (0 until codes.length()).map { codes.getString(it) }.toSet(),
        )
    }
}
