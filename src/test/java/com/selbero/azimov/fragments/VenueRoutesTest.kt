/*
 * Inherits the server class rule and the settings-then-schedule rule chain from RouteTest. Its two
 * class setups add schedule diffs after that class rule has started the server, since JUnit class
 * rules wrap @BeforeClass methods. The diffs give each venue category the top filter whose serial
 * equals its own, and add a top-level venue with show_whatson = 0. The tests then read only the
 * texts shown on each opened screen.
 */
package com.selbero.azimov.fragments

import com.selbero.azimov.fragments.VenueScheduleRows.Screens.open
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.openByClick
import com.selbero.azimov.fragments.VenueScheduleRows.Screens.texts
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.view.FilterTabStrip
import org.junit.Test

/** "/venues" (venue categories, narrowed by a filter tab) -> the venues of a category (FavoritesListFragment). */
class VenueRoutesTest : VenueScheduleRows.RouteTest() {
    companion object {
        /** Filter tabs over the venue categories: Halls under "Indoor", Rooms under "Outdoor". */
        @JvmStatic @BeforeClass fun topFilters() = VenueScheduleRows.RouteTest.server.server.addScheduleDiff(
            "CREATE TABLE top_filter (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER)",
            "INSERT INTO top_filter VALUES (1, 'Indoor', 1), (2, 'Outdoor', 2)", "UPDATE venue_category SET top_filter_ref = serial",
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_enable_category_filter_venue_category', '1', '1')")

        /** A top-level venue (parent 0) kept off the lists by its whatson flag. */
        @JvmStatic @BeforeClass fun hiddenVenue() = VenueScheduleRows.RouteTest.server.server.addScheduleDiff(
            "INSERT INTO venue (serial, name, parent_ref, show_whatson) VALUES (3, 'Closed Annex', 0, 0)")
    }

    @Test fun categoriesThenVenuesOfACategory() {
        val categories = open("/venues")
        assertTrue(texts(categories.requireView()).containsAll(listOf("Halls", "Rooms")))

        val venues = openByClick(categories.requireView(), "Rooms")
        assertTrue(venues is FavoritesListFragment)
        // Filtering to the two venue names makes the list equality prove both that Room B shows
        // once and that Main Hall, from the other category, does not.
        assertEquals(listOf("Room B"), texts(venues.requireView()).filter { it == "Main Hall" || it == "Room B" })
    }

    @Test fun allVenuesKeepTheWhatsonFilter() {
        // The all-venues route is checked for venue 3, the one added with show_whatson 0.
        val shown = texts(open("/venue_category").requireView())
        assertTrue(shown.toString(), "Main Hall" in shown && "Closed Annex" !in shown)
    }

    @Test fun filterTabNarrowsTheCategories() {
        val categories = open("/venues")
        val tabs = categories.requireView().findViewById<FilterTabStrip>(ResourceIds2.category_filters)
        (0 until tabs.tabCount).map { tabs.getTabAt(it)!! }.first { it.text == "Outdoor" }.select()
        // The check polls with await until Rooms shows and Halls is gone, rather than reading the
        // texts right after select().
        assertTrue(RouteScreens.await { texts(categories.requireView()).let { "Rooms" in it && "Halls" !in it } })
    }
}
