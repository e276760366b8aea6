package com.selbero.azimov

import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import app.config.SemanticStrings
import com.selbero.azimov.fragments.AboutFragment
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The shell themes its action bar from the schedule DB (its title readable on it), opens a deep link it gets by onNewIntent, and asks before back leaves the app. */
@RunWith(RobolectricTestRunner::class)
class ShellIntentsTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun themedShellOpensANewIntentsLinkAndConfirmsExit() {
        server.server.addScheduleDiff("INSERT OR REPLACE INTO settings_kv VALUES ('actionbarBackground', '#123456', NULL)")
        val shell = ShellLauncher.launch()!!
        // the drawable the action bar was given (ActionBarContainer keeps it as its primary background)
        val bar = androidx.appcompat.widget.ActionBarContainer::class.java.getDeclaredField("mBackground").apply { isAccessible = true }
            .get(shell.findViewById<View>(androidx.appcompat.R.id.action_bar_container))
        assertEquals(0xFF123456.toInt(), (bar as ColorDrawable).color)
        // the title stays readable on the theme's colour
        assertTrue(ShellChromeTest.awaitTitle(shell))
        val title = ShellChromeTest.barText(shell, shell.supportActionBar!!.title.toString())!!
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(title.currentTextColor, 0xFF123456.toInt()) >= 4.5)
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync {
            instrumentation.callActivityOnNewIntent(shell, Intent(Intent.ACTION_VIEW).putExtra("navigation", Uri.parse("/about")))
            instrumentation.callActivityOnResume(shell)
        }
        assertTrue(ShellLauncher.opens(shell, AboutFragment::class.java, "/about"))
        shell.onBackPressed()
        var ask: AlertDialog? = null
        assertTrue(RouteScreens.await {
            ask = shell.supportFragmentManager.fragments.filterIsInstance<DualPanelActivity.ExitConfirmDialog>().firstOrNull()?.dialog as? AlertDialog
            ask?.isShowing == true
        })
        assertTrue(RouteScreens.texts(ask!!.window!!.decorView).contains(SemanticStrings.closeAppMessage()))
        ask!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(RouteScreens.await { shell.isFinishing })
    }
}
