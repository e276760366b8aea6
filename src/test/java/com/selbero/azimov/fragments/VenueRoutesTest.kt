package com.selbero.azimov.fragments

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.GScheduleRows.Screens.open
import com.selbero.azimov.fragments.GScheduleRows.Screens.openByClick
import com.selbero.azimov.fragments.GScheduleRows.Screens.texts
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

    @Test fun categoriesThenVenuesOfACategory() {
        val categories = open("/venues")
        assertTrue(texts(categories.requireView()).containsAll(listOf("Halls", "Rooms")))

        val venues = openByClick(categories.requireView(), "Rooms")
        assertTrue(venues is FavoritesListFragment)
        assertEquals(listOf("Room B"), texts(venues.requireView()).filter { it == "Main Hall" || it == "Room B" })
    }
}
