package com.selbero.azimov.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.rules.RuleChain
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Rule (before StandInScheduleRule): the index, venue and map screens' settings in the stand-in's schedule DB. */
class VenueScheduleRows(private val server: StandInServerRule) : ExternalResource() {
    override fun before() = server.server.addScheduleDiff(*DIFF)

    /** Base of the index, venue and map route tests: the stand-in (class rule), then these rows and the schedule DB opened as Loader does. */
    @RunWith(RobolectricTestRunner::class)
    abstract class RouteTest {
        companion object { @ClassRule @JvmField val server = StandInServerRule() }
        @get:Rule val schedule: RuleChain = RuleChain.outerRule(VenueScheduleRows(server)).around(StandInScheduleRule())
    }

    /** A route's fragment as the shell makes it (FragmentReplaceInfo), in an activity; its shown texts. */
    companion object Screens {
        fun open(route: String): Fragment = show(FragmentReplaceInfo(NavigationRequest(route)).fragment!!)

        fun show(fragment: Fragment): Fragment {
            Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
                .supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
            idle()
            return fragment
        }

        fun idle() = repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }

        fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
            if (view is TextView && view.text.isNotEmpty() && view.isShown) out.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
            return out
        }

        /** Taps the shown text's nearest clickable parent (a list row). */
        fun click(view: View, text: String): Boolean {
            if (view is TextView && view.text.toString().equals(text, true) && view.isShown) {
                var v: View = view
                while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
                return v.performClick()
            }
            if (view is ViewGroup) for (i in 0 until view.childCount) if (click(view.getChildAt(i), text)) return true
            return false
        }

        /** Taps a shown text and shows the screen it opens (the FragmentReplaceInfo posted on the bus). */
        fun openByClick(view: View, text: String): Fragment {
            val opened = mutableListOf<FragmentReplaceInfo>()
            val recorder = object { @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened.add(info) } }
            MainThreadBus.register(recorder)
            assertTrue(text, click(view, text))
            idle()
            MainThreadBus.unregister(recorder)
            return show(opened.single().fragment)
        }

        /** Settings: the sponsors' items up front in the index, user pins on the map. */
        val DIFF = arrayOf(
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_show_sponsors_upfront', '1', '1')",
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_share_my_pin', '1', '1')",
            "INSERT OR REPLACE INTO settings_kv VALUES ('my_pin_marker_resources', 'ic_map_white_24dp', NULL)",
    )
}
}
