/*
 * Writes favourites, notes, direct messages and map pins through the app's own APIs
 * (ActionDispatcher, NoteTable, DirectMessages, UserPins) and reads each back through the store
 * that holds it, all in one test with the StandInServerRule server and a fresh StandInScheduleRule
 * schedule.
 */
package com.selbero.azimov.model.userdata

import com.google.android.gms.maps.model.LatLng
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.agenda.UserPins
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.PersistentStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Userdata.db (favourites, notes, direct messages) and persistentstorage.db (map pins) through the app's stores. */
@RunWith(RobolectricTestRunner::class)
class UserDataStoresTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun favouritesNotesMessagesAndPinsAreKept() {
        ActionDispatcher.toggleFavorite(Event(2))
        assertTrue(EventFavorites.isFavorite(2))
        // The ids are Longs, so the expected list uses 2L; a list of Int 2 would not be equal.
        assertEquals(listOf(2L), EventFavorites.getFavoriteIds())
        // A second toggle must remove the favourite the first one added.
        ActionDispatcher.toggleFavorite(Event(2))
        assertFalse(EventFavorites.isFavorite(2))

        NoteTable.updateNote("event", 2, "Bring a laptop", 0f)
        assertEquals("Bring a laptop", NoteTable.findNote("event", 2)!!.text)
        NoteTable.updateNote("event", 2, "", 0f) // an empty note is removed
        assertNull(NoteTable.findNote("event", 2))

        DirectMessages.sendMessage(2, "Hello")
        // use closes the cursor once count is read; the message just sent is the only
        // unsynchronised row.
        assertEquals(1, DirectMessages.getUnsynchronised().use { it.count })
        // Returns true once the reply is stored, and that reply then counts as the one unread
        // message.
        assertTrue(DirectMessages.insertMessage(2, false, "Hi back", "2030-05-01T10:00:00Z", "uuid-1"))
        assertEquals(1, DirectMessages.countUnread())
        // Marking conversation 2 read brings the unread count to zero.
        DirectMessages.markRead(2)
        assertEquals(0, DirectMessages.countUnread())

        val app = RuntimeEnvironment.getApplication()
        val pin = UserPins.savePin(app, "Car park", LatLng(48.1, 11.5), "pin")
        // The label is read through a newly opened PersistentStorage, so savePin must have written
        // it to storage and not only kept it in memory.
        assertEquals("Car park", PersistentStorage().apply { open(app) }.getUserLocationLabel(pin))
    }
}
