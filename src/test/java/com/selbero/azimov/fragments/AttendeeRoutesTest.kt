package com.selbero.azimov.fragments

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
        for (route in listOf("/attendees", "/connections", "/roles")) {
            val fragment = standIn.open(route)
            println("THI $route ${fragment.javaClass.simpleName} " + standIn.texts(fragment.requireView()))
        }
        assertTrue(standIn.open("/attendees") is AttendeeTabsFragment)
    }
}
