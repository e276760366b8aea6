package com.pritelor.multievent.view

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import app.catalog.CatalogProvider
import app.catalog.sort.DistanceSort
import app.catalog.sort.SortKind
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.router.scope.ResultEvent
import app.util.comparator.DistanceComparator
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.Loader
import com.selbero.azimov.R
import com.selbero.azimov.ViewIds
import com.selbero.azimov.schedule.ScheduleScreens
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.GlobalPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.lang.ref.WeakReference

/** Job M4: the catalog's event list (as its list presenter reads it) holds the cluster's public events fetched from the server on first open, under their date headers; its search lists the matches. */
@RunWith(RobolectricTestRunner::class)
class EventCatalogTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }

    @Test fun firstOpenFetchesThePublicEvents() {
        val events = ProductManager.getInstance().getComponent(CatalogProvider::class.java).createRepository()
            .observePublicEvents().toList().blockingGet()
        // featured first, then the public events in the server's order; the private event stays out
        assertEquals(listOf("featured", "standin", "past", "today"), events.map { it.id })
        assertEquals(listOf(true, false, false, false), events.map { it.isFeatured })
        // sorted by date (the picker's first sort): featured first with no header, then today, upcoming and past under theirs
        val sections = ProductManager.getInstance().getComponent(CatalogProvider::class.java).createRepository().observeGroupedEvents(SortKind(0))
            .concatMapSingle { group -> group.map { it.id }.toList().map { group.key?.label to it } }.toList().blockingGet()
        assertEquals(listOf(null to listOf("featured"), "Today" to listOf("today"), "Upcoming" to listOf("standin"), "Past" to listOf("past")), sections)
    }

    /** A distance sort orders the events by their distance, not by the start-time default. */
    @Test fun distanceSortComparesByDistance() {
        val comparator = ProductManager.getInstance().getComponent(CatalogProvider::class.java).createComparatorProvider().comparatorFor(object : DistanceSort() {})
        assertTrue(comparator is DistanceComparator)
    }

    /** A stale catalog is fetched again when it is next read, though the reader lets go after the first list. */
    @Test fun staleCatalogIsRefreshedWhenRead() {
        val repository = ProductManager.getInstance().getComponent(CatalogProvider::class.java).createRepository()
        repository.observePublicEvents().toList().blockingGet()
        val prefs = GlobalPreferences.getInstance()
        val key = "com.pritelor.multievent.cluster.timestamp"
        assertTrue(RouteScreens.await { prefs.getLong(key, 0) > 0 })
        prefs.putLong(key, 0)
        repository.observePublicEvents().toList().blockingGet()
        assertTrue(RouteScreens.await { prefs.getLong(key, 0) > 0 })
    }

    /** The picker as the running app opens it ("/event_guide" from the current screen). */
    private fun openPicker(): MEGActivity {
        val current = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        ProductManager.getInstance().getComponent(ResultEvent::class.java).route("/event_guide", mapOf("currentActivity" to WeakReference(current))) {}
        var intent: Intent? = null
        assertTrue(RouteScreens.await { intent = shadowOf(current).nextStartedActivity; intent != null })
        return Robolectric.buildActivity(MEGActivity::class.java, intent).setup().get()
    }

    @Test fun pickerScreenShowsTheEvents() {
        val list = openPicker().findViewById<RecyclerView>(R.id.mega_list_recycler_view)
        assertTrue(RouteScreens.await { list.adapter!!.itemCount > 0 && RouteScreens.texts(list).contains("Stand-in Conference") })
        // featured first with no header, then the events under their date headers
        val shown = listOf("Featured Summit", "Today", "Daily Meetup", "Upcoming", "Stand-in Conference")
        assertEquals(shown, RouteScreens.texts(list).filter { it in shown })
    }

    /** The action bar's search: a city lists its event alone; closing the search shows the list again. */
    @Test fun searchListsTheMatchingEvents() {
        val activity = openPicker()
        val list = activity.findViewById<RecyclerView>(R.id.mega_list_recycler_view)
        assertTrue(RouteScreens.await { RouteScreens.texts(list).contains("Featured Summit") })
        val search = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.action_search)
        assertEquals("Search events", search.title)
        assertTrue(search.expandActionView())
        (search.actionView as SearchView).setQuery("vienna", false)
        assertTrue(RouteScreens.await { list.adapter!!.itemCount == 1 && RouteScreens.texts(list).contains("Archive Days") })
        assertTrue(search.collapseActionView())
        assertTrue(RouteScreens.await { RouteScreens.texts(list).contains("Featured Summit") })
    }

    /**
     * Another event found through the search in the running app: the launcher it starts opens that event's database, the shell shows its sessions.
     * The app's own event (found by its code) and that event again open theirs, whether the databases of the events left are still in use
     * (their handles held here, as a screen may hold them) or collected.
     */
    @Test fun pickedEventInTheRunningAppShowsItsSessions() {
        assertNotNull(ShellLauncher.launch())
        val store = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleStore()
        val held = mutableListOf(store.getCurrentDatabase())
        val picks = listOf("stand-in" to "Stand-in Conference", "insight" to "Insight", "stand-in" to "Stand-in Conference", "insight" to "Insight")
        for ((i, pick) in picks.withIndex()) {
            // the last pick after a collection, the handles let go
            if (i == 3) { held.clear(); System.gc() }
            val (query, title) = pick
            val activity = openPicker()
            val search = activity.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu.findItem(R.id.action_search)
            assertTrue(search.expandActionView())
            (search.actionView as SearchView).setQuery(query, false)
            val list = activity.findViewById<RecyclerView>(R.id.mega_list_recycler_view)
            assertTrue(RouteScreens.await { list.adapter!!.itemCount == 1 && RouteScreens.tap(list, title) })
            ShellLauncher.start(generateSequence { ShellLauncher.next() }.take(3).first { it.component?.className == Loader::class.java.name })
            val shell = Robolectric.buildActivity(DualPanelActivity::class.java, ShellLauncher.next()).setup().get()
            assertTrue(RouteScreens.await { shell.supportFragmentManager.findFragmentById(ViewIds.screen1) != null })
            assertEquals(listOf("Opening keynote", "Databases on the JVM"), ScheduleScreens.firstDay(ScheduleScreens.open("/schedule")).filter { it in ScheduleScreens.SESSIONS })
            assertEquals(query.replace("-", ""), store.getCurrentDatabase()?.databaseName)
            held += store.getCurrentDatabase()
        }
    }
}
