/*
 * Opens "/my_profile" without signing in and expects the login hint among its shown texts. It then
 * opens "/settings" twice: once to find a shown text starting with "Push notifications", and once
 * to check that the route yields a ProfileSettingsFragment.
 */
package com.selbero.azimov.fragments

import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "/my_profile" (profile tiles) and "/settings" (opt-ins). */
@RunWith(RobolectricTestRunner::class)
class ProfileRoutesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val standIn = RouteScreens

    @Test fun myProfileAndSettings() {
        assertTrue(standIn.texts(standIn.open("/my_profile").requireView()).contains("Log in to see your profile."))
        assertTrue(standIn.texts(standIn.open("/settings").requireView()).any { it.startsWith("Push notifications") })
        // Each open builds a fresh activity and fragment.
        assertTrue(standIn.open("/settings") is ProfileSettingsFragment)
    }
}
