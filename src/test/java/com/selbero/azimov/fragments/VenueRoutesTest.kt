package com.selbero.azimov.fragments

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.GScheduleRows.Screens.click
import com.selbero.azimov.fragments.GScheduleRows.Screens.idle
import com.selbero.azimov.fragments.GScheduleRows.Screens.open
import com.selbero.azimov.fragments.GScheduleRows.Screens.show
import com.selbero.azimov.fragments.GScheduleRows.Screens.texts
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part G job 2: "/venues" (venue categories) -> the venues of a category (FavoritesListFragment). */
@RunWith(RobolectricTestRunner::class)
class VenueRoutesTest {
    companion object { @ClassRule @JvmField val server = StandInServerRule() }

    @get:Rule val schedule: RuleChain = RuleChain.outerRule(GScheduleRows(server)).around(StandInScheduleRule())

    private val opened = mutableListOf<FragmentReplaceInfo>()

    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened.add(info) }

    @Test fun categoriesThenVenuesOfACategory() {
        val categories = open("/venues")
        assertTrue(texts(categories.requireView()).containsAll(listOf("Halls", "Rooms")))

        MainThreadBus.register(this)
        assertTrue(click(categories.requireView(), "Rooms"))
        idle()
        val venues = show(opened.single().fragment)
        assertTrue(venues is FavoritesListFragment)
        assertEquals(listOf("Room B"), texts(venues.requireView()).filter { it == "Main Hall" || it == "Room B" })
    }
}
