package com.selbero.azimov.schedule

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The filter drawer's hour range (its end on the page's day, reset to the default) and top filter are saved and hide the other sessions on the schedule's day page. */
@RunWith(RobolectricTestRunner::class)
class ScheduleFilterTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server("UPDATE event SET top_filter_ref = 2 WHERE serial = 2") }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    @Test fun startHourIsSavedAndHidesEarlierSessions() {
        ScheduleFilter().setStartHour(10)
        assertEquals(10, ScheduleFilter().startHour)
        val texts = ScheduleScreens.firstDay(ScheduleScreens.open("/schedule"))
        assertEquals(texts.toString(), listOf("Databases on the JVM"), texts.filter { it in ScheduleScreens.SESSIONS })
    }

    @Test fun endHourKeepsTheDayAndResetRestoresItsDefault() {
        ScheduleFilter().run { reset(); setEndHour(16) } // the day's hours to 16:59, the next day's 16:00 "Closing panel" left out
        val texts = ScheduleScreens.firstDay(ScheduleScreens.open("/schedule"))
        assertEquals(texts.toString(), listOf("Opening keynote", "Databases on the JVM"), texts.filter { it in ScheduleScreens.SESSIONS })
        ScheduleFilter().reset()
        assertEquals(28, ScheduleFilter().endHour) // the hour before the day start (5), on the next day
    }

    @Test fun topFilterIsSavedAndHidesTheSessionsOfOthers() {
        ScheduleFilter().selectDay(2, true) // the drawer's top filter row (kept as the filter's start time)
        val texts = ScheduleScreens.firstDay(ScheduleScreens.open("/schedule"))
        assertEquals(texts.toString(), listOf("Databases on the JVM"), texts.filter { it in ScheduleScreens.SESSIONS })
    }

    @Test fun endHourAloneCountsAsAFilter() {
        ScheduleFilter().run { reset(); setEndHour(16) }
        assertTrue(ScheduleFilter().isFiltered) // the drawer's reset button and the "filters active" menu title
        ScheduleFilter().reset()
        assertFalse(ScheduleFilter().isFiltered)
    }
}
