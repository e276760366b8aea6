package com.selbero.azimov

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import android.content.DialogInterface
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs

/** Test support: starts the program from Loader and follows the activities it starts, as the launcher would. */
object ShellLauncher {
    /** The side menu (section Event: Home, Schedule, About; Members only for role 7) and two home tiles, as a schedule diff. */
    val MENU_ROWS = arrayOf(
        "CREATE TABLE IF NOT EXISTS navigation_section (serial INTEGER PRIMARY KEY, name TEXT, pinned INTEGER, device TEXT, sort_order INTEGER)",
        "CREATE TABLE IF NOT EXISTS navigation_item (serial INTEGER PRIMARY KEY, navigation_section INTEGER, icon TEXT, name TEXT, url TEXT, options TEXT, device TEXT, sort_order INTEGER)",
        "CREATE TABLE IF NOT EXISTS navigation_roles (id INTEGER PRIMARY KEY, navigation_id INTEGER, role_id INTEGER)",
        "INSERT OR IGNORE INTO navigation_section VALUES (1, 'Event', 0, 'all', 1)",
        "INSERT OR IGNORE INTO navigation_item VALUES (1, 1, 'home', 'Home', '/action_links?navigation_page_ref=1', NULL, 'all', 1),"
            + " (2, 1, 'schedule', 'Schedule', '/schedule', NULL, 'all', 2), (3, 1, 'about', 'About', '/about', NULL, 'all', 3),"
            + " (4, 1, 'lock', 'Members', '/attendees', NULL, 'all', 4)",
        "INSERT OR IGNORE INTO navigation_roles VALUES (1, 4, 7)",
        "INSERT OR IGNORE INTO action_links VALUES (1, 'Schedule', NULL, 'website', '/schedule', NULL, NULL, NULL, NULL, NULL, NULL, 1, 'all', NULL, NULL),"
            + " (2, 'About us', NULL, 'aboutus', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 2, 'all', NULL, NULL)")

    /** The next activity the loader starts; no Play services here, so the prompt's "continue" goes on as the user would. */
    fun next(): Intent? {
        repeat(400) {
            ShadowLooper.idleMainLooper()
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let { return it }
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_NEGATIVE)
                ?.takeIf { it.text == RuntimeEnvironment.getApplication().getString(StringIds.play_services_continue) }?.performClick()
            Thread.sleep(50)
        }
        return null
    }

    /** The main shell the launch flow ends in, once its panel shows a first screen (null if it never does). */
    /** Starts the launcher activity with the intent. */
    fun start(intent: Intent = Intent(Intent.ACTION_MAIN)): Loader {
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000)
        return Robolectric.buildActivity(Loader::class.java, intent).setup().get()
    }

    fun launch(): DualPanelActivity? {
        start()
        val shell = next()?.takeIf { it.component?.className == DualPanelActivity::class.java.name } ?: return null
        val activity = Robolectric.buildActivity(DualPanelActivity::class.java, shell).setup().get()
        repeat(400) {
            if (activity.supportFragmentManager.findFragmentById(ViewIds.screen1) != null) return activity
            ShadowLooper.idleMainLooper()
            Thread.sleep(50)
        }
        return null
    }

    /** Taps the shown row whose text is [text] (the view holding the click listener: the text or a parent). */
    fun tap(root: android.view.View, text: String): Boolean {
        if (root is android.widget.TextView && root.text.toString() == text && root.isShown) {
            var v: android.view.View? = root
            while (v != null && !v.hasOnClickListeners()) v = v.parent as? android.view.View
            return v?.performClick() ?: false
        }
        if (root is android.view.ViewGroup) for (i in 0 until root.childCount) if (tap(root.getChildAt(i), text)) return true
        return false
    }

    /** The shell shows [screen] in its panel, or starts a shell for [path] (one panel: a screen opens in its own activity). */
    fun opens(shell: DualPanelActivity, screen: Class<*>, path: String): Boolean = com.selbero.azimov.fragments.RouteScreens.await {
        screen.isInstance(shell.supportFragmentManager.findFragmentById(ViewIds.screen1)) || shadowOf(RuntimeEnvironment.getApplication())
            .peekNextStartedActivity()?.getParcelableExtra<android.net.Uri>("navigation")?.path == path
    }
}
