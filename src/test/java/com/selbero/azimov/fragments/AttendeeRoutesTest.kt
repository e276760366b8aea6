package com.selbero.azimov.fragments

import com.selbero.azimov.services.AttendeeApi
import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part H job 4: the attendee screens opened from their routes. */
@RunWith(RobolectricTestRunner::class)
class AttendeeRoutesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val standIn = HIStandIn

    @Test fun attendeeTabsConnectionsAndRoles() {
        assertTrue(standIn.texts(standIn.open("/attendees").requireView()).contains("Log in to see the attendees"))
        assertTrue(standIn.texts(standIn.open("/connections").requireView()).contains("No favorites"))
        assertTrue(standIn.open("/roles") is RolesListFragment)
        assertTrue(standIn.open("/attendees") is AttendeeTabsFragment)
    }

    /** Signed in with the attendee list: "/connections" (no "type" argument) lists by the top filter. */
    @Test fun connectionsAfterLogin() {
        assertTrue(standIn.loginAndSync() && AttendeeApi.getInstance().hasSyncToken())
        val connections = standIn.open("/connections")
        assertTrue(standIn.texts(connections.requireView()).toString(), connections is ConnectionsFragment)
    }
}
