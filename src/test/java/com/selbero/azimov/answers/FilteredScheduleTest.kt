package com.selbero.azimov.answers

import android.graphics.drawable.GradientDrawable
import android.view.MenuInflater
import android.view.View
import android.widget.ImageView
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.fragments.ScheduleFilterFragment
import com.selbero.azimov.fragments.ScheduleTabsFragment
import com.selbero.azimov.schedule.ScheduleScreens
import com.selbero.azimov.schedule.ScheduleFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.fakes.RoboMenu

/** "/schedule_with_categories" and the schedule filter drawer, on categories Keynotes and Engineering under Tracks. */
@RunWith(RobolectricTestRunner::class)
class FilteredScheduleTest {
    /**
     * The three statements run once for the whole class: category 3 is inserted as the parent,
     * categories 1 and 2 are moved under it through parent_ref, and the settings row sets the
     * filter screen's category option to '1'.
     */
    companion object {
        @JvmStatic @get:ClassRule val server = ScheduleScreens.Server(
            "INSERT INTO event_category (serial, name, sort_order, show_in_filters) VALUES (3, 'Tracks', 0, 1)",
            "UPDATE event_category SET parent_ref = 3 WHERE serial IN (1, 2)",
            "INSERT INTO settings_kv VALUES ('CONFIG_filter_screen_filter_categories', '1', NULL)")
    }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    /**
     * Reads the view pager's first child anew on each call, so calls made after an await see the
     * page as it is now, not as it was when first drawn.
     */
    private fun firstDay(fragment: ScheduleTabsFragment) = ScheduleScreens.texts(fragment.viewPager.getChildAt(0))

    @Test fun dayPageListsTheCategoriesAndACategoryShowsOnlyItsSessions() {
        val fragment = ScheduleScreens.open("/schedule_with_categories?schedule=3") as ScheduleTabsFragment
        // The rows come in asynchronously, so the wait comes first. The exact list checked next
        // also fixes the order, with "All sessions" ahead of the two categories.
        RouteScreens.await { firstDay(fragment).containsAll(listOf("Keynotes", "Engineering")) }
        assertEquals(listOf("All sessions", "Keynotes", "Engineering"), firstDay(fragment))
        assertTrue(RouteScreens.tap(fragment.viewPager.getChildAt(0), "Keynotes"))
        // The await's result is ignored on purpose. If the wait times out, the assertEquals below
        // fails with all of the page's texts as its message.
        RouteScreens.await { firstDay(fragment).filter { it in ScheduleScreens.SESSIONS } == listOf("Opening keynote") }
        assertEquals(firstDay(fragment).toString(), listOf("Opening keynote"), firstDay(fragment).filter { it in ScheduleScreens.SESSIONS })
    }

    @Test fun categoryPickedInTheDrawerNarrowsTheScheduleAndIsSaved() {
        val fragment = ScheduleScreens.open("/schedule") as ScheduleTabsFragment
        ScheduleScreens.firstDay(fragment)
        // A RoboMenu filled by calling onCreateOptionsMenu directly gives the fragment's menu
        // items without an action bar, so the filter item can be looked up by its id.
        val menu = RoboMenu(fragment.requireContext())
        fragment.onCreateOptionsMenu(menu, MenuInflater(fragment.requireContext()))
        menu.findItem(234).actionView!!.performClick() // the filter action opens the drawer
        // single() fails the test if the click added no drawer fragment or more than one.
        val drawer = fragment.childFragmentManager.fragments.filterIsInstance<ScheduleFilterFragment>().single()
        // Each tap is retried inside await until its row exists in the drawer; "Tracks", the
        // parent, is tapped before "Engineering", its child.
        assertTrue(RouteScreens.await { RouteScreens.tap(drawer.requireView(), "Tracks") })
        assertTrue(RouteScreens.await { RouteScreens.tap(drawer.requireView(), "Engineering") })
        RouteScreens.await { firstDay(fragment).filter { it in ScheduleScreens.SESSIONS } == listOf("Databases on the JVM") }
        assertEquals(firstDay(fragment).toString(), listOf("Databases on the JVM"), firstDay(fragment).filter { it in ScheduleScreens.SESSIONS })
        // A newly built ScheduleFilter is asked, so the pick must have been stored beyond the
        // drawer's views; 2 is the serial of the Engineering category.
        assertEquals(setOf(2L), ScheduleFilter().eventIds)
        // the picked row's tick is not the unpicked one's
        val tick = { row: String -> ((RouteScreens.find(drawer.requireView(), row)!!.parent.parent as View)
            .findViewById<ImageView>(ResourceIds2.selection_icon).drawable.current as? GradientDrawable)?.color?.defaultColor }
        // tick goes from the row's text two parents up to the row, then to its selection icon's
        // current drawable. It returns that drawable's default color, or null when the drawable is
        // not a GradientDrawable. Two nulls would be equal and fail this check.
        assertNotEquals(tick("Keynotes"), tick("Engineering"))
        assertTrue(RouteScreens.await { RouteScreens.tap(drawer.requireView(), "Engineering") }) // the rows stay: the tick is undone
        // Tapping the picked row again leaves the stored set empty; it is not filled back with
        // every category.
        assertEquals(emptySet<Long>(), ScheduleFilter().eventIds)
    }
}
