package com.selbero.azimov.fragments

import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part H job 4: the attendee screens opened from their routes. */
@RunWith(RobolectricTestRunner::class)
class AttendeeRoutesTest {
    companion object { @ClassRule @JvmField val standIn = HIStandIn() }

    @Test fun attendeeTabsConnectionsAndRoles() {
        standIn.schedule()
        for (route in listOf("/attendees", "/connections", "/roles")) {
            val fragment = standIn.open(route)
            println("THI $route ${fragment.javaClass.simpleName} " + standIn.texts(fragment.requireView()))
        }
        assertTrue(standIn.open("/attendees") is AttendeeTabsFragment)
    }
}
