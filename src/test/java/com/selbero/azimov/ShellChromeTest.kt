package com.selbero.azimov

import org.junit.Assert.assertEquals
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part C job 4: the shell's status bar takes the theme colour from the schedule DB (StatusBarThemer through ThemeController). */
@RunWith(RobolectricTestRunner::class)
class ShellChromeTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun statusBarTakesTheThemeColourFromTheDatabase() {
        server.server.addScheduleDiff("INSERT OR REPLACE INTO settings_kv VALUES ('statusBar', '#654321', NULL)")
        assertEquals(0xFF654321.toInt(), CShell.launch()!!.window.statusBarColor)
    }
}
