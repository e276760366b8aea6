package com.selbero.azimov.fragments

import com.selbero.azimov.schedule.EScreens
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
    companion object { @JvmStatic @get:ClassRule val server = EScreens.Server() }
    @get:Rule val schedule = EScreens.Schedule()

    @Test fun categoriesAndTheSessionsOfOne() {
        val categories = EScreens.await(EScreens.open("/events"), "Engineering")
        assertTrue(categories.toString(), categories.containsAll(listOf("Keynotes", "Engineering")))
        val sessions = EScreens.await(EScreens.open("/event_category?target_id=1"), "Closing panel")
        assertEquals(sessions.toString(), listOf("Opening keynote", "Closing panel"), sessions.filter { it in EScreens.SESSIONS })
    }
}
