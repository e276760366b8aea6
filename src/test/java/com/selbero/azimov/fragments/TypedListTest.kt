/*
 * Sets every venue's details_display_type to 'v' in the server's schedule database, marks venue 1
 * through VenueFavorites.onHide, opens "/favorites", moves its pager to the third page (index 2)
 * and waits until the TypedListFragment attached under it shows Main Hall.
 */
package com.selbero.azimov.fragments

import androidx.viewpager.widget.ViewPager
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.userdata.VenueFavorites
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Venue tab of My favourites ("/favorites", a TypedListFragment) lists a favourite venue of the tab's display type. */
@RunWith(RobolectricTestRunner::class)
class TypedListTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server("UPDATE venue SET details_display_type = 'v'") }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    @Test fun favouriteVenueShowsInVenueTab() {
        VenueFavorites.onHide(Venue(1))
        val tabs = RouteScreens.open("/favorites")
        tabs.requireView().findViewById<ViewPager>(ResourceIds2.viewPager).currentItem = 2
        RouteScreens.idle()
        // single() fails the test when no TypedListFragment, or more than one, is attached after
        // the page switch.
        val list = tabs.childFragmentManager.fragments.filterIsInstance<TypedListFragment>().single()
        assertTrue(RouteScreens.texts(list.requireView()).toString(), RouteScreens.await { "Main Hall" in RouteScreens.texts(list.requireView()) })
    }
}
