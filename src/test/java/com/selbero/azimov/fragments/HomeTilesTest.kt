/*
 * Launches the app shell with ShellLauncher after its menu rows are added to the schedule, and
 * treats the fragment in ViewIds.screen1 as the home screen. One test taps a tile and expects
 * AboutFragment for "/about". The other turns on the portrait-lock setting, removes the home
 * fragment and expects the sensor orientation again. The server rule is shared by both tests, so
 * schedule changes made in one are still there in the next.
 */
package com.selbero.azimov.fragments

import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.ViewIds
import android.content.pm.ActivityInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen (SectionListFragment, the menu's first item) shows the action-link tiles from the schedule DB; a tile opens its screen. */
@RunWith(RobolectricTestRunner::class)
class HomeTilesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun tilesFromTheDatabaseOpenTheirScreens() {
        server.server.addScheduleDiff(*ShellLauncher.MENU_ROWS)
        val shell = ShellLauncher.launch()!!
        // A lambda rather than a value, so each call reads whatever fragment holds screen1 at that
        // moment, including the one that replaces home after the tap.
        val screen = { shell.supportFragmentManager.findFragmentById(ViewIds.screen1) }
        val home = screen()!!.requireView()
        assertTrue(RouteScreens.texts(home).toString(), RouteScreens.await { RouteScreens.texts(home).containsAll(listOf("Schedule", "About us")) })
        assertTrue(ShellLauncher.tap(home, "About us"))
        assertTrue(screen().toString(), ShellLauncher.opens(shell, AboutFragment::class.java, "/about"))
    }

    @Test fun portraitLockEndsWhenHomeIsLeft() {
        server.server.addScheduleDiff(*ShellLauncher.MENU_ROWS,
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_lock_action_link_portrait', '1', '1')")
        val shell = ShellLauncher.launch()!!
        val home = shell.supportFragmentManager.findFragmentById(ViewIds.screen1) as SectionListFragment
        assertTrue(RouteScreens.await { shell.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT })
        // commitNow removes the fragment synchronously, so the orientation can be asserted
        // straight after without idling.
        home.parentFragmentManager.beginTransaction().remove(home).commitNow()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, shell.requestedOrientation)
        // The shared server would keep this setting for the following tests, so it is deleted
        // again here.
        server.server.addScheduleDiff("DELETE FROM settings_kv WHERE key = 'CONFIG_lock_action_link_portrait'")
    }
}
