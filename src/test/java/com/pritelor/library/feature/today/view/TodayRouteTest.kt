package com.pritelor.library.feature.today.view

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.schedule.EScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.ZonedDateTime

/** Part E job 6: "/today" greets by the time of day and, signed out, offers the sign-in card. */
@RunWith(RobolectricTestRunner::class)
class TodayRouteTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun greetingByTimeOfDayAndSignInCard() {
        val hour = ZonedDateTime.now().hour
        val greeting = if (hour in 5..11) "Good morning" else if (hour in 12..17) "Good afternoon" else "Good evening"
        val fragment = EScreens.open("/today")
        assertTrue(fragment is TodayFragment)
        val texts = EScreens.await(fragment, greeting)
        assertTrue(texts.toString(), texts.containsAll(listOf(greeting, "Log in")))
    }
}
