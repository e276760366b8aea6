/*
 * Opens the "/login" route in a Robolectric activity while no attendee is signed in and checks
 * that its empty-state action button shows the login label. It then clicks that button, idles the
 * main looper and expects a fragment tagged "login" in the activity's fragment manager. The server
 * rule is a class rule that all of the class's tests share, and the schedule rule is set up again
 * for each test.
 */
package com.selbero.azimov.fragments

import android.widget.Button
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StringIds2
import com.selbero.azimov.services.AttendeeApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "/login" shows the login prompt (nobody logged in); its button opens the login dialog. */
@RunWith(RobolectricTestRunner::class)
class LoginPromptRouteTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val standIn = RouteScreens

    @Test fun loginRouteButtonOpensLoginDialog() {
        val prompt = standIn.open("/login") as LoginPromptFragment
        assertFalse(AttendeeApi.getInstance().hasAttendee())
        val button = prompt.requireView().findViewById<Button>(ResourceIds2.emptyStateAction)
        assertEquals(prompt.getString(StringIds2.loginButton), button.text.toString())
        button.performClick()
        // Idling lets any fragment transaction that the click committed run before the tag lookup.
        standIn.idle()
        assertNotNull(prompt.requireActivity().supportFragmentManager.findFragmentByTag("login"))
    }
}
