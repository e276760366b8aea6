package com.selbero.azimov.fragments

import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.services.AttendeeApi
import com.squareup.otto.Subscribe
import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The attendee screens opened from their routes. */
@RunWith(RobolectricTestRunner::class)
class AttendeeRoutesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    /**
     * A plain alias for the RouteScreens object.
     */
    private val standIn = RouteScreens

    @Test fun attendeeTabsConnectionsAndRoles() {
        // Signed out, the attendee list shows its login prompt and the connections screen its
        // empty text.
        assertTrue(standIn.texts(standIn.open("/attendees").requireView()).contains("Log in to see the attendees"))
        assertTrue(standIn.texts(standIn.open("/connections").requireView()).contains("No favorites"))
        assertTrue(standIn.open("/roles") is RolesListFragment)
        assertTrue(standIn.open("/attendees") is AttendeeTabsFragment)
    }

    /** Signed in with the attendee list: "/connections" (no "type" argument) lists by the top filter. */
    @Test fun connectionsAfterLogin() {
        // hasSyncToken is checked beside loginAndSync's result, so the test fails here if no sync
        // token was stored.
        assertTrue(standIn.loginAndSync() && AttendeeApi.getInstance().hasSyncToken())
        val connections = standIn.open("/connections")
        assertTrue(standIn.texts(connections.requireView()).toString(), connections is ConnectionsFragment)
    }

    /** Signed in: a tap on the "Speakers" category lists its attendees; the Roles tile (the user's role "Speaker") opens "/roles", which lists it. */
    @Test fun categoryAndRolesAfterLogin() {
        assertTrue(standIn.loginAndSync())
        val list = standIn.open("/attendees").requireView()
        assertTrue(standIn.texts(list).toString(), standIn.await { "Speakers" in standIn.texts(list) } && standIn.tap(list, "Speakers"))
        // The wait checks both sides at once: Ada Lovelace must appear while Alan Turing and
        // "Staff" are gone, so the category narrowed the list rather than only adding to it.
        assertTrue(standIn.texts(list).toString(), standIn.await { standIn.texts(list).let { "Ada Lovelace" in it && "Alan Turing" !in it && "Staff" !in it } })
        val opened = mutableListOf<String?>()
        // Every navigation posted from now on is recorded. The profile tap below is judged by this
        // list, not by any screen that appears.
        MainThreadBus.register(object { @Subscribe fun on(info: FragmentReplaceInfo) { opened.add(info.navigation.uri.path) } })
        val profile = standIn.open("/my_profile").requireView()
        // With && the await runs only when the tap found a "Speaker" view.
        assertTrue(standIn.texts(profile).toString(), standIn.tap(profile, "Speaker") && standIn.await { "/roles" in opened })
        val roles = standIn.open("/roles").requireView()
        assertTrue(standIn.texts(roles).toString(), standIn.await { "Speaker" in standIn.texts(roles) })
    }
}
