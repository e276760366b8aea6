/*
 * Opens the "/indexes" route through VenueScheduleRows.Screens, whose rows and rules come from the
 * RouteTest base class. It checks which categories show, then taps one and checks the fragment
 * that opens and its items.
 */
package com.selbero.azimov.fragments

import com.selbero.azimov.fragments.VenueScheduleRows.Screens.open
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.openByClick
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** "/indexes" (index categories, the sponsors' items up front) -> a category's items (IndexListFragment). */
class IndexRoutesTest : VenueScheduleRows.RouteTest() {
    @Test fun categoriesThenItemsOfACategory() {
        val index = open("/indexes")
        val shown = texts(index.requireView())
        assertTrue(shown.toString(), shown.containsAll(listOf("Exhibitors", "Globex")))
        // The sponsors category is not listed by name, even though its item Globex is shown.
        assertFalse(shown.toString(), shown.contains("Sponsors"))

        val items = openByClick(index.requireView(), "Exhibitors")
        assertTrue(items is IndexListFragment)
        // Filtering to the two known names checks both that Acme Robotics is present and that
        // Globex, shown on the index, is not listed in this category.
        assertEquals(listOf("Acme Robotics"), texts(items.requireView()).filter { it == "Acme Robotics" || it == "Globex" })
    }
}
