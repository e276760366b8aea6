/*
 * Signs in and syncs, opens the tag-selection route, waits until Java and Kotlin show, taps the
 * Java row, then fires the options menu's refresh item and waits for a profile update post that
 * mentions tags. Each step waits on the one before, so the save is checked only after the pick has
 * shown.
 */
package com.selbero.azimov.fragments

import androidx.appcompat.view.menu.MenuBuilder
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "/tags_selection" finds the attendee database's tags; a picked tag becomes a chip and is saved to the profile. */
@RunWith(RobolectricTestRunner::class)
class TagSelectionTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun pickedTagSavedToProfile() {
        assertTrue(RouteScreens.loginAndSync())
        val tags = RouteScreens.open("/tags_selection")
        val view = tags.requireView()
        assertTrue(RouteScreens.await { RouteScreens.texts(view).containsAll(listOf("Java", "Kotlin")) })
        val list = view.findViewById<android.widget.ListView>(com.selbero.azimov.ResourceIds2.resultList)
        val row = (0 until list.childCount).first { RouteScreens.texts(list.getChildAt(it)).contains("Java") }
        list.performItemClick(list.getChildAt(row), row, list.adapter.getItemId(row))
        // After the tap, Java shows twice, once in its list row and once as the picked chip, so a
        // count of 2 marks the pick.
        assertTrue(RouteScreens.await { RouteScreens.texts(view).count { it == "Java" } == 2 })
        val menu = MenuBuilder(tags.requireContext())
        tags.onCreateOptionsMenu(menu, tags.requireActivity().menuInflater)
        // The item's title is matched against the refresh string in upper case, so the menu shows
        // that title uppercased.
        val refresh = (0 until menu.size()).map { menu.getItem(it) }.first { it.title.toString() == tags.getString(com.selbero.azimov.StringIds2.refresh).uppercase() }
        // The tap goes to the item's action view, not the menu item itself; the !! fails the test
        // when the item has none.
        refresh.actionView!!.performClick()
        assertTrue(RouteScreens.await { server.server.posted("/v1/profile/update/").any { it.contains("tags") && it.contains("1") } })
    }
}
