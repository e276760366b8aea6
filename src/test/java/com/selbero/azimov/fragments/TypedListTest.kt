package com.selbero.azimov.fragments

import androidx.viewpager.widget.ViewPager
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.userdata.VenueFavorites
import com.selbero.azimov.schedule.EScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The Venue tab of My favourites ("/favorites", a TypedListFragment) lists a favourite venue of the tab's display type. */
@RunWith(RobolectricTestRunner::class)
class TypedListTest {
    companion object { @JvmStatic @get:ClassRule val server = EScreens.Server("UPDATE venue SET details_display_type = 'v'") }
    @get:Rule val schedule = EScreens.Schedule()

    @Test fun favouriteVenueShowsInVenueTab() {
        VenueFavorites.onHide(Venue(1))
        val tabs = HIStandIn.open("/favorites")
        tabs.requireView().findViewById<ViewPager>(ResourceIds2.viewPager).currentItem = 2
        HIStandIn.idle()
        val list = tabs.childFragmentManager.fragments.filterIsInstance<TypedListFragment>().single()
        assertTrue(HIStandIn.texts(list.requireView()).toString(), HIStandIn.await { "Main Hall" in HIStandIn.texts(list.requireView()) })
    }
}
