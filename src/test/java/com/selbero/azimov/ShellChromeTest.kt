package com.selbero.azimov

import android.app.ProgressDialog
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.selbero.azimov.fragments.HIStandIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/**
 * Part C job 4: the shell's status bar takes the theme colour from the schedule DB (StatusBarThemer through ThemeController);
 * its action bar's title, actions and side-menu toggle are readable on the bar once the start-up's update check has ended,
 * whose download dialog is gone then; a placeholder keeps its colour after the app shortcuts are drawn; with the side menu
 * open the bar shows the logo and no progress view, closed again its title as text.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellChromeTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()

        /** The colour of the action bar's background (ActionBarContainer keeps the drawable it was given). */
        fun barColor(shell: DualPanelActivity): Int = (androidx.appcompat.widget.ActionBarContainer::class.java.getDeclaredField("mBackground")
            .apply { isAccessible = true }.get(shell.findViewById<View>(androidx.appcompat.R.id.action_bar_container)) as ColorDrawable).color

        /** The shown text view of the action bar with the text (ignoring case). */
        fun barText(shell: DualPanelActivity, text: String): TextView? =
            HIStandIn.find(shell.findViewById(androidx.appcompat.R.id.action_bar_container), text) as? TextView
                ?: HIStandIn.find(shell.findViewById(androidx.appcompat.R.id.action_bar_container), text.uppercase()) as? TextView

        /** The title is given back, with the home button, once the update check has ended (on a busy run up to a minute). */
        fun awaitTitle(shell: DualPanelActivity): Boolean = (1..3).any { _ -> HIStandIn.await {
            shell.supportActionBar!!.displayOptions and (ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP) ==
                ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP
        } }
    }

    @Test fun statusBarTakesTheThemeColourFromTheDatabase() {
        server.server.addScheduleDiff("INSERT OR REPLACE INTO settings_kv VALUES ('statusBar', '#654321', NULL)")
        CShell.start()
        val shell = Robolectric.buildActivity(DualPanelActivity::class.java, CShell.next()).setup().get()
        System.gc() // a collection while the check runs (its controller holds the bar's progress callback weakly) keeps the title's return
        assertEquals(0xFF654321.toInt(), shell.window.statusBarColor)
        assertTrue(awaitTitle(shell))
        val bar = barColor(shell)
        val title = barText(shell, shell.supportActionBar!!.title.toString())!!
        assertTrue(ColorUtils.calculateContrast(title.currentTextColor, bar) >= 4.5)
        assertTrue(ColorUtils.calculateContrast(barText(shell, "Search")!!.currentTextColor, bar) >= 4.5)
        val toggle = shell.findViewById<View>(androidx.appcompat.R.id.action_bar).let { (it as Toolbar).navigationIcon }
        assertTrue(toggle is DrawerArrowDrawable && ColorUtils.calculateContrast((toggle as DrawerArrowDrawable).color, bar) >= 3.0)
        // the download dialog the first shell shows goes once the check has ended
        assertTrue(ShadowDialog.getShownDialogs().any { it is ProgressDialog })
        assertTrue(HIStandIn.await { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } })
        // the app shortcuts, drawn with the default icon tinted, leave that icon's other users their colour
        assertTrue(HIStandIn.await { shell.getSystemService(ShortcutManager::class.java).dynamicShortcuts.isNotEmpty() })
        val icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(shell, ResourceIds.defaultShortcutIcon)!!.apply { setBounds(0, 0, 24, 24) }.draw(Canvas(icon))
        assertNotEquals(Integer.toHexString(icon.getPixel(12, 12)), android.graphics.Color.WHITE, icon.getPixel(12, 12))
        // the side menu open, the bar shows the app's logo (DrawerPresenter), readable on it, and no progress view after the check
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).openDrawer(GravityCompat.START, false)
        val logo = { shell.supportActionBar!!.customView.findViewById<ImageView>(ResourceIds2.actionbar_logo) }
        assertTrue(HIStandIn.await { logo().isShown })
        logo().drawable.apply { setBounds(0, 0, 24, 24) }.draw(Canvas(icon.apply { eraseColor(0) }))
        assertTrue(ColorUtils.calculateContrast(icon.getPixel(12, 12), bar) >= 3.0)
        assertFalse(shell.supportActionBar!!.customView.findViewById<View>(ResourceIds2.actionBarProgress).isShown)
        // closed again with no row picked, the title is text again (the app's name, not the logo's file), readable on the bar
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).closeDrawer(GravityCompat.START, false)
        assertEquals(shell.getString(StringIds.app_name), shell.supportActionBar!!.title.toString())
        assertTrue(ColorUtils.calculateContrast(barText(shell, shell.getString(StringIds.app_name))!!.currentTextColor, barColor(shell)) >= 4.5)
    }
}
