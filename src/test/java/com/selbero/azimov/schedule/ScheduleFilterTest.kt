package com.selbero.azimov.schedule

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part E job 2: the filter drawer's hour range is saved and hides the sessions before it on the schedule's day page. */
@RunWith(RobolectricTestRunner::class)
class ScheduleFilterTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        @JvmStatic @BeforeClass fun schedule() = server.server.addScheduleDiff(*EScreens.SCHEDULE_DIFF)
    }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun startHourIsSavedAndHidesEarlierSessions() {
        ScheduleFilter().setStartHour(10)
        assertEquals(10, ScheduleFilter().startHour)
        val texts = EScreens.firstDay(EScreens.open("/schedule"))
        assertEquals(texts.toString(), listOf("Databases on the JVM"), texts.filter { it in EScreens.SESSIONS })
    }
}
