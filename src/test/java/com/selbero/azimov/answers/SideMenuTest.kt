package com.selbero.azimov.answers

import android.view.Gravity
import android.view.ViewGroup
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.test.platform.app.InstrumentationRegistry
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.ViewIds
import com.selbero.azimov.fragments.AboutFragment
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.fragments.SectionListFragment
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.schedule.SlideRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/** The shell's side menu is built from the schedule DB (DrawerPresenter; an item bound to a role the user lacks stays out) and its first item is the first screen; a tapped item opens its screen. */
@RunWith(RobolectricTestRunner::class)
class SideMenuTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun menuFromTheDatabaseOpensItsScreens() {
        server.server.addScheduleDiff(*ShellLauncher.MENU_ROWS)
        val shell = ShellLauncher.launch()!!
        val screen = { shell.supportFragmentManager.findFragmentById(ViewIds.screen1) }
        assertTrue(screen().toString(), screen() is SectionListFragment)
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).openDrawer(GravityCompat.START, false)
        val menu = shell.findViewById<ViewGroup>(ResourceIds2.menu_container)
        assertTrue(RouteScreens.texts(menu).toString(), RouteScreens.await { RouteScreens.texts(menu).containsAll(listOf("Event", "Home", "Schedule", "About")) })
        assertFalse(RouteScreens.texts(menu).contains("Members")) // bound to a role the user (no attendee) lacks
        assertTrue(ShellLauncher.tap(menu, "About"))
        // Robolectric draws no frame, so the drawer's close animation (whose end hands the request to PanelNavigator) is run here.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).computeScroll()
        assertTrue(screen().toString(), ShellLauncher.opens(shell, AboutFragment::class.java, "/about"))
    }

    @Test fun shellsDrawerHoldsItsToggleOnce() {
        val shell = ShellLauncher.launch()!!
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(shell); callActivityOnResume(shell) }
        val listeners: List<Any> = ReflectionHelpers.getField(shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout), "mListeners")
        assertEquals(1, listeners.count { it is ActionBarDrawerToggle }) // else each opening and closing runs twice
    }

    @Test fun openRequestAfterTheShellStopsAndComesBackOpensTheMenu() {
        val shell = ShellLauncher.launch()!!
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(shell); callActivityOnStop(shell); callActivityOnRestart(shell); callActivityOnStart(shell); callActivityOnResume(shell)
        }
        MainThreadBus.post(SlideRequest(Gravity.START, SlideRequest.SlideMode.open))
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        val drawer = shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).apply { computeScroll() }
        assertTrue(drawer.isDrawerVisible(GravityCompat.START))
    }
}
