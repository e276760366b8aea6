package com.pritelor.library.feature.today.view

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.Event
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/** "/today" greets by the time of day and, signed out, offers the sign-in card; signed in, it lists the
 *  favourite sessions still to come today. */
@RunWith(RobolectricTestRunner::class)
class TodayRouteTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        private val soon = ZonedDateTime.now(ZoneOffset.UTC).plusHours(1)
        private fun at(time: ZonedDateTime) = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))
    }
    @get:Rule val schedule = StandInScheduleRule(server, // two sessions later today
        "UPDATE event SET time_start = '${at(soon)}', time_stop = '${at(soon.plusHours(1))}' WHERE serial IN (1, 2)")

    @Test fun greetingByTimeOfDayAndSignInCardThenTheFavouritesLaterToday() {
        val hour = ZonedDateTime.now().hour
        val greeting = if (hour in 5..11) "Good morning" else if (hour in 12..17) "Good afternoon" else "Good evening"
        val fragment = ScheduleScreens.open("/today")
        assertTrue(fragment is TodayFragment)
        val texts = ScheduleScreens.await(fragment, greeting)
        assertTrue(texts.toString(), texts.containsAll(listOf(greeting, "Log in")))

        assertEquals(true, RouteScreens.login()) // signed in (the login stays for the rest of this JVM)
        assertEquals(1, Event(2).getSpanCount(RuntimeEnvironment.getApplication(), 0)) // the favourite button's step
        val sessions = ScheduleScreens.await(ScheduleScreens.open("/today"), "Databases on the JVM")
        assertEquals(sessions.toString(), listOf("Databases on the JVM"), sessions.filter { it in ScheduleScreens.SESSIONS })
    }
}
