package com.pritelor.screen.intro

import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The launch flow shows the startup intro (LoaderIntroActivity) from the schedule DB; its result (back: 333) goes on to the shell. */
@RunWith(RobolectricTestRunner::class)
class LoaderIntroTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun introShownThenBackGoesOnToTheShell() {
        server.server.addScheduleDiff("INSERT INTO intro (serial, type, title, desc, page, mandatory, sort_order, platform)"
            + " VALUES (1, 'plain', 'Welcome aboard', 'Find your sessions', 'startup', 0, 1, 'android')")
        // start() returns the launcher activity, which is kept so the intro's result can be handed
        // back to it later.
        val loader = ShellLauncher.start()
        val introIntent = ShellLauncher.next()!!
        assertEquals(LoaderIntroActivity::class.java.name, introIntent.component?.className)
        val intro = Robolectric.buildActivity(LoaderIntroActivity::class.java, introIntent).setup().get()
        assertTrue(RouteScreens.await { RouteScreens.texts(intro.window.decorView).contains("Welcome aboard") })
        intro.onBackPressed()
        assertTrue(intro.isFinishing)
        assertEquals(333, shadowOf(intro).resultCode)
        // Robolectric does not pass results between activities by itself, so the intro's intent,
        // code and empty data are delivered by hand.
        shadowOf(loader).receiveResult(introIntent, 333, null)
        assertEquals(DualPanelActivity::class.java.name, ShellLauncher.next()?.component?.className)
    }
}
