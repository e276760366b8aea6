package com.selbero.azimov.fragments

import com.selbero.azimov.schedule.EScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part E job 1: the schedule by day, the legacy tabs ("/schedule"). */
@RunWith(RobolectricTestRunner::class)
class ScheduleByDayTest {
    companion object { @JvmStatic @get:ClassRule val server = EScreens.Server() }
    @get:Rule val schedule = EScreens.Schedule()

    @Test fun legacyTabsShowADayPerTabAndTheSessionsOfTheFirstDay() {
        val fragment = EScreens.open("/schedule")
        assertTrue(fragment is ScheduleTabsFragment)
        val day = EScreens.firstDay(fragment)
        assertTrue(EScreens.texts(fragment.requireView()).containsAll(listOf("Wed", "Thu")))
        assertEquals(day.toString(), listOf("Opening keynote", "Databases on the JVM"), day.filter { it in EScreens.SESSIONS })
    }
}
