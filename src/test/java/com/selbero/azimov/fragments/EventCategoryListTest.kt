/*
 * Checks two schedule routes in turn through ScheduleScreens: each route is opened, its texts are
 * awaited until a known title appears, and then they are asserted. The Server rule lasts for the
 * whole class, and the Schedule rule wraps each test.
 */
package com.selbero.azimov.fragments

import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session categories ("/events") and the sessions of one, as a tap on it opens them (target_id). */
@RunWith(RobolectricTestRunner::class)
class EventCategoryListTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server() }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    @Test fun categoriesAndTheSessionsOfOne() {
        val categories = ScheduleScreens.await(ScheduleScreens.open("/events"), "Engineering")
        assertTrue(categories.toString(), categories.containsAll(listOf("Keynotes", "Engineering")))
        val sessions = ScheduleScreens.await(ScheduleScreens.open("/event_category?target_id=1"), "Closing panel")
        // Only texts listed in ScheduleScreens.SESSIONS are kept, so other labels on the screen
        // are ignored, while the order of the two sessions still counts.
        assertEquals(sessions.toString(), listOf("Opening keynote", "Closing panel"), sessions.filter { it in ScheduleScreens.SESSIONS })
    }
}
