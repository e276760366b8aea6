package com.selbero.azimov.fragments

import android.graphics.drawable.GradientDrawable
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.FavoriteRowAction
import com.selbero.azimov.model.Event
import com.selbero.azimov.schedule.EScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part E job 1: the schedule by day, the legacy tabs ("/schedule"), rows with their favourite toggle. */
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
        // a row's favourite toggle (FavoriteView) shows its two states in two colours
        val toggle = { (FavoriteRowAction(Event(1)).icon as GradientDrawable).color!!.defaultColor }
        val off = toggle()
        ActionDispatcher.toggleFavorite(Event(1))
        assertNotEquals(Integer.toHexString(off), off, toggle())
    }
}
