package com.selbero.azimov.fragments

import android.graphics.drawable.GradientDrawable
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.FavoriteRowAction
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.schedule.ScheduleScreens
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The schedule by day, the legacy tabs ("/schedule"), rows with their favourite toggle; a row's tap opens its session. */
@RunWith(RobolectricTestRunner::class)
class ScheduleByDayTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server() }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    private val opened = mutableListOf<NavigationRequest>()
    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened += info.navigation }

    @Test fun legacyTabsShowADayPerTabAndTheSessionsOfTheFirstDay() {
        val fragment = ScheduleScreens.open("/schedule")
        assertTrue(fragment is ScheduleTabsFragment)
        val day = ScheduleScreens.firstDay(fragment)
        assertTrue(ScheduleScreens.texts(fragment.requireView()).containsAll(listOf("Wed", "Thu")))
        assertEquals(day.toString(), listOf("Opening keynote", "Databases on the JVM"), day.filter { it in ScheduleScreens.SESSIONS })
        // a row's favourite toggle (FavoriteView) shows its two states in two colours
        val toggle = { (FavoriteRowAction(Event(1)).icon as GradientDrawable).color!!.defaultColor }
        val off = toggle()
        ActionDispatcher.toggleFavorite(Event(1))
        assertNotEquals(Integer.toHexString(off), off, toggle())
        MainThreadBus.register(this) // the session's event type (Talk) shows no details of its own: the row opens the session
        assertTrue(RouteScreens.tap((fragment as ScheduleTabsFragment).viewPager.getChildAt(0), "Opening keynote"))
        assertTrue(opened.toString(), RouteScreens.await { opened.any { it.path == "/event" && it.serial == 1L } })
    }
}
