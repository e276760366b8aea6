package com.selbero.azimov

import android.app.SearchManager
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import app.component.shortcut.DebugSettings
import com.selbero.azimov.debug.Debug_Activity
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.fragments.SearchTabsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The side menu's "Diagnostics" item (debug mode) starts Debug_Activity; a search from the action bar and the side menu's search button open "/search". */
@RunWith(RobolectricTestRunner::class)
class ShellDebugSearchTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        /** One launch per JVM downloads the schedule (Loader.initialized stays set), so both tests' rows go in first. */
        @JvmStatic @BeforeClass fun rows() = server.server.addScheduleDiff(*ShellLauncher.MENU_ROWS,
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_show_side_menu_search', '1', '1')")
    }

    /** The next activity started, following the shells started on the way (one panel: a screen opens in its own shell). */
    private fun started(): Intent? {
        var intent: Intent? = null
        repeat(3) {
            if (!RouteScreens.await { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.also { intent = it } != null }) return null
            if (intent!!.component?.className != DualPanelActivity::class.java.name) return intent
            Robolectric.buildActivity(DualPanelActivity::class.java, intent).setup()
        }
        return null
    }

    @Test fun diagnosticsItemStartsTheDebugScreen() {
        DebugSettings.debugMode = true
        val shell = ShellLauncher.launch()!!
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).openDrawer(GravityCompat.START, false)
        val menu = shell.findViewById<ViewGroup>(ResourceIds2.menu_container)
        assertTrue(RouteScreens.texts(menu).toString(), RouteScreens.await { ShellLauncher.tap(menu, "Diagnostics") })
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).computeScroll()
        val debug = started()
        assertEquals(Debug_Activity::class.java.name, debug?.component?.className)
        assertFalse(Robolectric.buildActivity(Debug_Activity::class.java, debug).setup().get().isFinishing)
    }

    @Test fun searchOpensTheSearchScreenWithTheQuery() {
        val shell = ShellLauncher.launch()!!
        // The action bar's SearchView submits ACTION_SEARCH with the query to the shell (res/xml/searchable.xml).
        val found = Robolectric.buildActivity(DualPanelActivity::class.java, Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "keynote")).setup().get()
        assertTrue(RouteScreens.await { found.supportFragmentManager.findFragmentById(ViewIds.screen1) is SearchTabsFragment })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        val screen = found.supportFragmentManager.findFragmentById(ViewIds.screen1)!!.requireView()
        assertTrue(RouteScreens.texts(screen).toString(), RouteScreens.await { RouteScreens.texts(screen).contains("Opening keynote") })
        assertTrue(shell.findViewById<View>(ResourceIds2.search_button).performClick())
        assertTrue(ShellLauncher.opens(shell, SearchTabsFragment::class.java, "/search"))
    }
}
