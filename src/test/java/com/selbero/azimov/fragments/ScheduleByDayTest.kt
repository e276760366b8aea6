/*
 * Drives the "/schedule" day tabs over the data set up by ScheduleScreens. The tests read the
 * first day's rows, flip a row's favourite toggle, check rank subtitles, and tap a row to open its
 * session. Navigation is watched by registering the test instance on MainThreadBus, which passes
 * each posted FragmentReplaceInfo's request to onOpen. Other tests show the tabs after the
 * schedule store is cleared, and cycle the activity's lifecycle to check that the day's banner
 * switcher keeps rotating.
 */
package com.selbero.azimov.fragments

import android.graphics.drawable.GradientDrawable
import android.widget.ImageSwitcher
import app.config.SemanticStrings
import androidx.appcompat.app.AppCompatActivity
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.FavoriteRowAction
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.DatabaseProvider
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.schedule.ScheduleScreens
import com.squareup.otto.Subscribe
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer

/** The schedule by day, the legacy tabs ("/schedule"), rows with their favourite toggle; a row's tap opens its session. */
@RunWith(RobolectricTestRunner::class)
class ScheduleByDayTest {
    companion object { @JvmStatic @get:ClassRule val server = ScheduleScreens.Server() }
    @get:Rule val schedule = ScheduleScreens.Schedule()

    /**
     * A new list for each test, because JUnit makes a new instance for every test method.
     */
    private val opened = mutableListOf<NavigationRequest>()
    /**
     * Called only after MainThreadBus.register(this), once for each posted FragmentReplaceInfo.
     */
    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened += info.navigation }

    @Test fun legacyTabsShowADayPerTabAndTheSessionsOfTheFirstDay() {
        val fragment = ScheduleScreens.open("/schedule")
        assertTrue(fragment is ScheduleTabsFragment)
        val day = ScheduleScreens.firstDay(fragment)
        assertTrue(ScheduleScreens.texts(fragment.requireView()).containsAll(listOf("Wed", "Thu")))
        assertEquals(day.toString(), listOf("Opening keynote", "Databases on the JVM"), day.filter { it in ScheduleScreens.SESSIONS })
        // a row's favourite toggle (FavoriteView) shows its two states in two colours
        val toggle = { (FavoriteRowAction(Event(1)).icon as GradientDrawable).color!!.defaultColor }
        val off = toggle()
        ActionDispatcher.toggleFavorite(Event(1))
        // The message shows the starting colour in hex if the toggle's colour did not change.
        assertNotEquals(Integer.toHexString(off), off, toggle())
        MainThreadBus.register(this) // the session's event type (Talk) shows no details of its own: the row opens the session
        // Taps within the pager's first page, the first day.
        assertTrue(RouteScreens.tap((fragment as ScheduleTabsFragment).viewPager.getChildAt(0), "Opening keynote"))
        // The navigation post can arrive after the tap returns, hence await.
        assertTrue(opened.toString(), RouteScreens.await { opened.any { it.path == "/event" && it.serial == 1L } })
    }

    /** Two rows' toggles of different ranks: each says its own rank, not the one the last row read. */
    @Test fun rankedFavouritesKeepTheirOwnRank() {
        val app = RuntimeEnvironment.getApplication()
        Event(1).getSpanCount(app, 0) // rank 1
        Event(2).getSpanCount(app, 1) // rank 2
        val first = FavoriteRowAction(Event(1))
        // Built only so that its rank is read after the first row's: the first subtitle must still
        // say rank 1.
        FavoriteRowAction(Event(2))
        assertEquals(SemanticStrings.favoritedRank(1), first.subtitle)
    }

    @Test fun scheduleShownWhileNoDatabaseIsOpenDoesNotCrash() {
        val fragment = FragmentReplaceInfo(NavigationRequest("/schedule")).fragment as ScheduleTabsFragment
        // runBlocking with last() waits until the clear flow finishes, so the store is empty
        // before the tabs are added.
        runBlocking { ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleStore().clear().last() }
        val shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shell.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow() // the days loader is made here
        ScheduleScreens.idle()
        // Reaching resumed shows that the lifecycle completed with no exception.
        assertTrue(fragment.isResumed)
    }

    @Test fun dayBannersRotateAgainAfterTheScreenStopsAndComesBack() {
        // Two banners linked to the "events" page; INSERT OR REPLACE lets the banner rows be
        // written again without a key clash.
        DatabaseProvider.getDatabase()!!.run {
            execSQL("CREATE TABLE IF NOT EXISTS advertising_banners (serial INTEGER PRIMARY KEY, text TEXT, sponsor TEXT, link_url TEXT," +
                " time_start TEXT, time_stop TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT, ad_type TEXT, sort_order INTEGER)")
            execSQL("CREATE TABLE IF NOT EXISTS advertising_links (serial_ref INTEGER, page TEXT)")
            execSQL("INSERT OR REPLACE INTO advertising_banners (serial, text, picture_url, ad_type, sort_order) VALUES" +
                " (1, 'First', '${StandInServer.BASE_URL}images/promo.png', 'banner', 1), (2, 'Second', '${StandInServer.BASE_URL}images/promo.png', 'banner', 2)")
            execSQL("INSERT INTO advertising_links VALUES (1, 'events'), (2, 'events')")
        }
        val shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val fragment = FragmentReplaceInfo(NavigationRequest("/schedule")).fragment as ScheduleTabsFragment
        shell.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        ScheduleScreens.firstDay(fragment)
        // Runs the full stop-and-return sequence that would halt the banner rotation.
        shell.pause().stop().restart().start().resume()
        val switcher = fragment.viewPager.getChildAt(0).findViewById<ImageSwitcher>(ResourceIds2.adImageSwitcher)
        // The child shown right after resuming; within about 5 s another child must be shown.
        val shown = switcher.displayedChild
        assertTrue(RouteScreens.await { switcher.displayedChild != shown })
    }
}
