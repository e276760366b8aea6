package com.selbero.azimov.schedule

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selbero.azimov.events.AccessRestrictionUpdater
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.ScheduleTabsFragment
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Test support of the schedule screens: a route's fragment as the shell makes it (FragmentReplaceInfo), shown in an activity. */
object ScheduleScreens {
    /** Schedule rows the schedule screens read (added as a diff; other tests add some of the same tables themselves). */
    val SCHEDULE_DIFF = arrayOf(
        "CREATE TABLE IF NOT EXISTS data_extensions (serial INTEGER PRIMARY KEY, key TEXT, value TEXT, title TEXT, subtitle TEXT,"
            + " link TEXT, picture_url TEXT, table_name TEXT, serial_ref INTEGER, sort_order INTEGER)",
        "CREATE TABLE IF NOT EXISTS event_category_closure (child_ref INTEGER, parent_ref INTEGER)",
        "INSERT OR REPLACE INTO event_category (serial, name, sort_order, show_in_filters, background_color)"
            + " VALUES (1, 'Keynotes', 1, 1, '#3366CC'), (2, 'Engineering', 2, 1, '#33AA66')",
        "INSERT INTO event_event_category_links (event, event_category) VALUES (1, 1), (3, 1), (2, 2)",
        "INSERT INTO event_category_closure VALUES (1, 1), (2, 2)")

    /** Class rule of the schedule screens' tests: the server stand-in, its schedule with [SCHEDULE_DIFF] and the class's own [rows]. */
    class Server(private vararg val rows: String) : ExternalResource() {
        private val standIn = StandInServerRule()
        override fun apply(base: Statement, description: Description): Statement = standIn.apply(super.apply(base, description), description)
        override fun before() = standIn.server.addScheduleDiff(*SCHEDULE_DIFF, *rows)
    }

    /** Rule: the schedule database opened as Loader does, then the app's access restrictions awaited. */
    class Schedule : ExternalResource() {
        private val database = StandInScheduleRule()
        override fun apply(base: Statement, description: Description): Statement = database.apply(super.apply(base, description), description)
        override fun before() = awaitAccessRestrictions()
    }

    /** Waits for the Allowed table the app rebuilds after the database opens (ModelCache.reloadModel); builds it when that never ends. */
    fun awaitAccessRestrictions() {
        repeat(100) { if (UserPreferences.getDefault().getBoolean("pref_has_run_restrictions_full", false)) return; Thread.sleep(100) }
        AccessRestrictionUpdater().update(true)
    }

    /** The texts of the legacy schedule's first day page (the pager keeps the next day's page too). */
    fun firstDay(fragment: Fragment): List<String> {
        await(fragment, "Databases on the JVM")
        return texts((fragment as ScheduleTabsFragment).viewPager.getChildAt(0))
    }

    val SESSIONS = listOf("Opening keynote", "Databases on the JVM", "Closing panel")

    fun open(route: String): Fragment {
        val fragment = FragmentReplaceInfo(NavigationRequest(route)).fragment ?: error("no fragment for $route")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    /** Lets the main looper run, its clock moving on so that layout passes (frame callbacks) run too. */
    fun idle() = repeat(20) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(25) }

    /** The screen's shown texts once they contain [text] (loaders and Rx answer on other threads), after about 8 s at most. */
    fun await(fragment: Fragment, text: String): List<String> {
        repeat(16) { if (texts(fragment.requireView()).contains(text)) return texts(fragment.requireView()); idle() }
        return texts(fragment.requireView())
    }

    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.text.isNotEmpty() && view.isShown) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
