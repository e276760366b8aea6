package com.selbero.azimov.fragments

import com.selbero.azimov.fragments.GScheduleRows.Screens.open
import com.selbero.azimov.fragments.GScheduleRows.Screens.openByClick
import com.selbero.azimov.fragments.GScheduleRows.Screens.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Part G job 2: "/venues" (venue categories) -> the venues of a category (FavoritesListFragment). */
class VenueRoutesTest : GScheduleRows.RouteTest() {
    @Test fun categoriesThenVenuesOfACategory() {
        val categories = open("/venues")
        assertTrue(texts(categories.requireView()).containsAll(listOf("Halls", "Rooms")))

        val venues = openByClick(categories.requireView(), "Rooms")
        assertTrue(venues is FavoritesListFragment)
        assertEquals(listOf("Room B"), texts(venues.requireView()).filter { it == "Main Hall" || it == "Room B" })
    }
}
