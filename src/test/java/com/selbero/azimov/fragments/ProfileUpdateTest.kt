/*
 * Signs in, opens "/settings" and finds the attendee-list switch by its title prefix. It expects
 * the switch to be on, clicks it, and then waits for a profile update post naming profile_visible
 * and for SyncPrefs to report the opt-out.
 */
package com.selbero.azimov.fragments

import android.view.View
import android.view.ViewGroup
import app.config.SemanticStrings
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.services.SyncPrefs
import com.selbero.azimov.view.SettingsSwitch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The attendee-list opt-in of "/settings" sends the profile update to the server. */
@RunWith(RobolectricTestRunner::class)
class ProfileUpdateTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    /**
     * Depth-first search: returns the view if it is a SettingsSwitch whose text starts with title,
     * otherwise the first match among a ViewGroup's children, otherwise null.
     */
    private fun switch(v: View, title: String): SettingsSwitch? = (v as? SettingsSwitch)?.takeIf { it.text.startsWith(title) }
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { switch(g.getChildAt(it), title) } }

    @Test fun attendeeListOptOutSentToServer() {
        assertEquals(true, RouteScreens.login())
        val settings = RouteScreens.open("/settings")
        val optIn = switch(settings.requireView(), SemanticStrings.settingsAttendeeOptin())!!
        assertTrue(optIn.isChecked)
        optIn.performClick()
        // Both checks go through await, because the post and the stored preference can land after
        // the click returns.
        assertTrue(RouteScreens.await { server.server.posted("/v1/profile/update/").any { it.contains("profile_visible") } })
        assertTrue(RouteScreens.await { SyncPrefs.isAttendeeListOptOut() })
    }
}
