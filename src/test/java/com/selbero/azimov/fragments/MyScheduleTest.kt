package com.selbero.azimov.fragments

import com.selbero.azimov.events.FavoriteRowAction
import com.selbero.azimov.model.Event
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A session made a favourite shows in My schedule ("/my_schedule"), My agenda ("/agenda", under its day) and the
 *  Schedule tab of My favourites ("/favorites", whose next tab loads while not resumed). */
@RunWith(RobolectricTestRunner::class)
class MyScheduleTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server("UPDATE event SET details_display_type = 'e'") } // the favourites tabs' types match the sessions' display type
    @get:Rule val schedule = ScheduleScreens.Schedule()

    @Test fun favouriteShowsInMyScheduleAndMyAgenda() {
        assertEquals(1, Event(2).getSpanCount(RuntimeEnvironment.getApplication(), 0)) // the favourite button's step
        for (route in listOf("/my_schedule", "/agenda", "/favorites")) {
            val fragment = ScheduleScreens.open(route)
            val texts = ScheduleScreens.await(fragment, "Databases on the JVM")
            assertEquals(texts.toString(), listOf("Databases on the JVM"), texts.filter { it in ScheduleScreens.SESSIONS })
            if (route == "/agenda") assertTrue(texts.toString(), texts.contains("Wednesday, May 1")) // its day header
        }
    }

    /** Unmarking the only favourite reloads My agenda with no rows: the session leaves the list. */
    @Test fun lastFavouriteRemovedLeavesMyAgenda() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(1, Event(2).getSpanCount(app, 0))
        val fragment = ScheduleScreens.open("/agenda")
        assertTrue(ScheduleScreens.await(fragment, "Databases on the JVM").contains("Databases on the JVM"))
        assertEquals(0, Event(2).getSpanCount(app, FavoriteRowAction.maxFavoriteDegree())) // the step past the top degree unmarks it
        repeat(16) { if (ScheduleScreens.texts(fragment.requireView()).contains("Databases on the JVM")) ScheduleScreens.idle() }
        assertFalse(ScheduleScreens.texts(fragment.requireView()).contains("Databases on the JVM"))
    }
}
