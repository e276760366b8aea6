/*
 * Runs EventStore against an in-memory SQLCipher database that holds only the events table. Events
 * are saved under two cluster keys. The test checks that saving a cluster again replaces its list,
 * that updateEvent finds an event by id without a cluster and returns false for an unknown id, and
 * that deleteEvents empties every cluster.
 */
package com.pritelor.multievent.data

import android.app.Application
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.time.ZoneId
import java.time.ZonedDateTime

/** App.db keeps the event catalog of each cluster (saved, read, updated, cleared). */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EventStoreTest {
    /**
     * Builds an EventDTO with fixed times, place and flags; the id fills two more fields, and the
     * first code (or null) goes beside the full set, so equal arguments give equal events.
     */
    private fun event(id: String, title: String, codes: Set<String> = emptySet()) = EventDTO(
        id, title, ZonedDateTime.parse("2030-05-01T09:00Z"), ZonedDateTime.parse("2030-05-02T17:00Z"), ZoneId.of("UTC"),
        "Munich", null, 48.1, null, null, null, null, null, null, null, true, id, id, null, null, null, null,
        false, null, false, null, false, codes.firstOrNull(), codes)

    @Test fun savesReadsUpdatesAndClearsClusters() = runBlocking {
        // Opened in memory, so the data leaves nothing on disk.
        val database = SQLiteDatabase.openDatabase(":memory:", "", null, SQLiteDatabase.OPEN_READWRITE)
        database.execSQL(AppDatabaseEventsTable.create())
        val store = EventStore(database)
        store.saveEvents("standin", listOf(event("a", "First"), event("b", "Second", setOf("code"))))
        store.saveEvents("other", listOf(event("c", "Third")))

        // Read back in save order with every field intact, the code set included.
        assertEquals(listOf(event("a", "First"), event("b", "Second", setOf("code"))), store.getEvents("standin").first())
        store.saveEvents("standin", listOf(event("b", "Second")))
        // Saving standin again with only b replaced the list rather than merging into it.
        assertEquals(listOf("b"), store.getEvents("standin").first()!!.map { it.id })
        store.updateEvent(event("c", "Renamed"))
        assertEquals("Renamed", store.getEvent("other", "c")!!.title)
        // An id held by no cluster isn't inserted: updateEvent returns false.
        assertFalse(store.updateEvent(event("z", "Unknown")))

        store.deleteEvents()
        assertNull(store.getEvent("other", "c"))
        // After deleteEvents an emptied cluster reads as null, not as an empty list.
        assertNull(store.getEvents("standin").first())
    }
}
