package com.selbero.azimov

import android.app.ProgressDialog
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.ActionBar
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.fragments.WebContentPageTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/**
 * The shell's status bar takes the theme colour from the schedule DB (StatusBarThemer through ThemeController);
 * its action bar's title, actions and side-menu toggle are readable on the bar once the start-up's update check has ended,
 * whose download dialog is gone then; a placeholder keeps its colour after the app shortcuts are drawn; with the side menu
 * open the bar shows the logo and no progress view, closed again its title as text; actions whose art is a placeholder show
 * their words.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ShellChromeTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        /** One launch per JVM downloads the schedule (Loader.initialized stays set), so both tests' settings go in first. */
        @JvmStatic @BeforeClass fun settings() = server.server.addScheduleDiff(
            "INSERT OR REPLACE INTO settings_kv VALUES ('statusBar', '#654321', NULL)",
            "INSERT INTO settings_kv VALUES ('CONFIG_filter_screen_filter_categories', '1', NULL)")

        /** The colour of the action bar's background (ActionBarContainer keeps the drawable it was given). */
        fun barColor(shell: DualPanelActivity): Int = (androidx.appcompat.widget.ActionBarContainer::class.java.getDeclaredField("mBackground")
            .apply { isAccessible = true }.get(shell.findViewById<View>(androidx.appcompat.R.id.action_bar_container)) as ColorDrawable).color

        /** The shown text view of the action bar with the text (ignoring case). */
        fun barText(shell: DualPanelActivity, text: String): TextView? =
            RouteScreens.find(shell.findViewById(androidx.appcompat.R.id.action_bar_container), text) as? TextView
                ?: RouteScreens.find(shell.findViewById(androidx.appcompat.R.id.action_bar_container), text.uppercase()) as? TextView

        /** The title is given back, with the home button, once the update check has ended (on a busy run up to a minute). */
        fun awaitTitle(shell: DualPanelActivity): Boolean = (1..3).any { _ -> RouteScreens.await {
            shell.supportActionBar!!.displayOptions and (ActionBar.DISPLAY_SHOW_CUSTOM or ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP) ==
                ActionBar.DISPLAY_SHOW_TITLE or ActionBar.DISPLAY_HOME_AS_UP
        } }
    }

    @Test fun statusBarTakesTheThemeColourFromTheDatabase() {
        ShellLauncher.start()
        val shell = Robolectric.buildActivity(DualPanelActivity::class.java, ShellLauncher.next()).setup().get()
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
        assertTrue(RouteScreens.await { ShadowDialog.getShownDialogs().none { it is ProgressDialog && it.isShowing } })
        // the app shortcuts, drawn with the default icon tinted, leave that icon's other users their colour
        assertTrue(RouteScreens.await { shell.getSystemService(ShortcutManager::class.java).dynamicShortcuts.isNotEmpty() })
        val icon = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)
        ContextCompat.getDrawable(shell, ResourceIds.defaultShortcutIcon)!!.apply { setBounds(0, 0, 24, 24) }.draw(Canvas(icon))
        assertNotEquals(Integer.toHexString(icon.getPixel(12, 12)), android.graphics.Color.WHITE, icon.getPixel(12, 12))
        // the side menu open, the bar shows the app's logo (DrawerPresenter), readable on it, and no progress view after the check
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).openDrawer(GravityCompat.START, false)
        val logo = { shell.supportActionBar!!.customView.findViewById<ImageView>(ResourceIds2.actionbar_logo) }
        assertTrue(RouteScreens.await { logo().isShown })
        logo().drawable.apply { setBounds(0, 0, 24, 24) }.draw(Canvas(icon.apply { eraseColor(0) }))
        assertTrue(ColorUtils.calculateContrast(icon.getPixel(12, 12), bar) >= 3.0)
        assertFalse(shell.supportActionBar!!.customView.findViewById<View>(ResourceIds2.actionBarProgress).isShown)
        // closed again with no row picked, the title is text again (the app's name, not the logo's file), readable on the bar
        shell.findViewById<DrawerLayout>(ResourceIds2.drawer_layout).closeDrawer(GravityCompat.START, false)
        assertEquals(shell.getString(StringIds.app_name), shell.supportActionBar!!.title.toString())
        assertTrue(ColorUtils.calculateContrast(barText(shell, shell.getString(StringIds.app_name))!!.currentTextColor, barColor(shell)) >= 4.5)
    }

    /** The actions whose art is a placeholder show their words on the bar, readable there: the schedule's filter, the web page's
     *  "View in Browser" and the delete of the user's own board post (each screen in its own shell, as one panel opens it). */
    @Test @Config(shadows = [WebContentPageTest.FreshWebView::class])
    fun placeholderActionsShowTheirWords() {
        val home = ShellLauncher.launch()!!
        val next = { RouteScreens.await { shadowOf(home.application).peekNextStartedActivity() != null }
            Robolectric.buildActivity(DualPanelActivity::class.java, shadowOf(home.application).nextStartedActivity).setup().get()
                .also { RouteScreens.await { it.supportFragmentManager.findFragmentById(ViewIds.screen1) != null } } }
        val open = { route: String -> ActionDispatcher.post(NavigationRequest(route)); next() }
        // the titles of the bar's actions that show as words, each readable on its own background (the filter's) or on the bar
        val words = { shell: DualPanelActivity ->
            val menu = shell.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar).menu
            (0 until menu.size()).map { menu.getItem(it).title.toString() }.filter { title ->
                val label = barText(shell, title)
                val behind = (label?.background as? ColorDrawable)?.color?.takeIf { Color.alpha(it) == 255 } ?: barColor(shell)
                label != null && ColorUtils.calculateContrast(label.currentTextColor, behind) >= 4.5
            }
        }
        val schedule = open("/schedule")
        assertTrue(words(schedule).toString(), RouteScreens.await { words(schedule).contains(schedule.getString(StringIds.filters).uppercase()) })
        val web = open("/web?url=" + Uri.encode("https://example.com/"))
        assertTrue(words(web).toString(), RouteScreens.await { words(web).contains("View in Browser") })
        assertTrue(RouteScreens.loginAndSync())
        val compose = open("/message_board_compose").supportFragmentManager.findFragmentById(ViewIds.screen1)!!
        compose.requireView().findViewById<EditText>(ResourceIds2.messageInput).setText("Hello board")
        compose.onOptionsItemSelected(RoboMenuItem(ResourceIds2.actionPost))
        val grid = open("/message_board_posts").findViewById<GridView>(R.id.messages_grid)
        assertTrue(RouteScreens.await { RouteScreens.texts(grid).contains("Hello board") })
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        val post = next()
        assertTrue(words(post).toString(), RouteScreens.await { words(post).contains(post.getString(R.string.delete)) })
    }
}
