/*
 * Checks the attendee database download in two cases. Signed in, syncAttendee is run by hand, and
 * the test waits until the store's current database holds three attendee rows and the callback has
 * reported. Without the permission, the repository's syncDatabase is collected directly and must
 * yield one skipped state and leave no current database.
 */
package com.pritelor.database.attendee

import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.services.AttendeeApi
import app.database.domain.DatabaseUpdateUseCase
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Signing in with the attendee-list permission downloads the attendee database of the user's group; without it, none. */
@RunWith(RobolectricTestRunner::class)
class AttendeeDatabaseDownloadTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    /**
     * Getters, so each use fetches the component again, and store builds a new attendee store each
     * time.
     */
    private val component get() = ProductManager.getInstance().getComponent(AppComponentImpl::class.java)
    private val store get() = component.createAttendeeStore()
    /**
     * Null when no database is current; otherwise next() moves the cursor onto the single count
     * row, and use closes the cursor afterwards.
     */
    private fun attendees() = store.getCurrentDatabase()?.executeQuery(null, "SELECT count(*) FROM attendee", 0)?.use { it.next(); it.getLong(0) }

    @Test fun signInDownloadsTheAttendeeList() {
        assertEquals(true, RouteScreens.login())
        var synced: Boolean? = null
        // The callback may run on another thread, so the flag is polled by await below instead of
        // being read at once.
        AttendeeApi.getInstance().syncAttendee { synced = it } // as a signed-in start (onAttendeeSignedIn) runs it
        // Both conditions are needed: the rows can appear before the callback reports, and the
        // callback alone doesn't prove the data landed.
        assertTrue(RouteScreens.await { attendees() == 3L && synced != null })
        assertEquals(true, synced)
        assertEquals("standin-attendees", store.getCurrentDatabase()!!.databaseName)
    }

    @Test fun withoutThePermissionNothingIsDownloaded() {
        // toList collects every state until the flow completes; withTimeout fails the test after
        // 20 000 ms if it never completes.
        assertEquals(listOf(DatabaseUpdateUseCase.State(isSkipped = true)), runBlocking { withTimeout(20_000) { component.createAttendeeRepository().syncDatabase().toList() } })
        assertNull(store.getCurrentDatabase())
    }
}
