package com.selbero.azimov.fragments

import com.selbero.azimov.CShell
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.ViewIds
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part C job 3: the home screen (SectionListFragment, the menu's first item) shows the action-link tiles from the schedule DB; a tile opens its screen. */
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
}
