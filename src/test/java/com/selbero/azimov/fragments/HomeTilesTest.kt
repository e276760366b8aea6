package com.selbero.azimov.fragments

import com.selbero.azimov.CShell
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
        server.server.addScheduleDiff(*CShell.MENU_ROWS)
        val shell = CShell.launch()!!
        val screen = { shell.supportFragmentManager.findFragmentById(ViewIds.screen1) }
        val home = screen()!!.requireView()
        assertTrue(HIStandIn.texts(home).toString(), HIStandIn.await { HIStandIn.texts(home).containsAll(listOf("Schedule", "About us")) })
        assertTrue(CShell.tap(home, "About us"))
        assertTrue(screen().toString(), CShell.opens(shell, AboutFragment::class.java, "/about"))
    }

    @Test fun portraitLockEndsWhenHomeIsLeft() {
        server.server.addScheduleDiff(*CShell.MENU_ROWS,
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_lock_action_link_portrait', '1', '1')")
        val shell = CShell.launch()!!
        val home = shell.supportFragmentManager.findFragmentById(ViewIds.screen1) as SectionListFragment
        assertTrue(HIStandIn.await { shell.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT })
        home.parentFragmentManager.beginTransaction().remove(home).commitNow()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, shell.requestedOrientation)
        server.server.addScheduleDiff("DELETE FROM settings_kv WHERE key = 'CONFIG_lock_action_link_portrait'")
    }
}
