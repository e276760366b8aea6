package com.selbero.azimov.fragments

import com.selbero.azimov.model.Event
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment

/** Schedule rules: "next" sessions and the list's sort direction, "now" with none running, a time window on "/sessions", a favourite undone. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp") // every row on screen: rows carry their place and date
class ScheduleRulesTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server() }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    private fun sessions(route: String, last: String = "Closing panel") =
        ScheduleScreens.await(ScheduleScreens.open(route), last).filter { it in ScheduleScreens.SESSIONS }

    @Test fun nextSortsFromTheBottomAndNowHasNone() {
        val next = sessions("/event_category?phase=next")
        assertEquals(3, next.size)
        assertEquals(next.reversed(), sessions("/event_category?phase=next&sort=bottom"))
        assertEquals(emptyList<String>(), sessions("/event_category?phase=now"))
    }

    @Test fun timeWindowOnSessionsHidesTheOthers() {
        assertEquals(listOf("Databases on the JVM"),
            sessions("/sessions?time_start=2030-05-01T10%3A00%3A00Z&time_stop=2030-05-01T12%3A00%3A00Z", "Databases on the JVM"))
    }

    @Test fun favouriteTappedTwiceLeavesMyScheduleEmpty() {
        val app = RuntimeEnvironment.getApplication()
        var state = Event(1).getSpanCount(app, 0) // the favourite button's step, then on through its states back to none
        while (state != 0) state = Event(1).getSpanCount(app, state)
        assertEquals(emptyList<String>(), sessions("/my_schedule", "Opening keynote"))
    }
}
