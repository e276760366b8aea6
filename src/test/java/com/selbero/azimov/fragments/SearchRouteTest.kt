package com.selbero.azimov.fragments

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** "/search" with a query lists the matching session, whose row opens its detail page, under headers that count each section; a query below the minimum length searches nothing. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1200dp") // every row on screen: rows carry their place and date
class SearchRouteTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()

    }
    @get:Rule val schedule = StandInScheduleRule()

    /** The search screen after its debounce (1 s by default) and the loaders. */
    private fun search(query: String, expected: String?): View {
        val screen = RouteScreens.open("/search?query=$query").requireView()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        RouteScreens.await { expected != null && RouteScreens.texts(screen).contains(expected) }
        return screen
    }

    private fun find(view: View, text: String): View? = if (view is TextView && view.text.toString() == text) view
        else (view as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), text) } }

    @Test fun resultOpensDetailPage() {
        val opened = mutableListOf<String>()
        MainThreadBus.register(object { @Subscribe fun on(info: FragmentReplaceInfo) { opened.add(info.navigation.toString()) } })
        val screen = search("keynote", "Opening keynote")
        // Shown on screen, not behind ListFragment's progress view.
        assertTrue(RouteScreens.texts(screen).toString(), RouteScreens.texts(screen).contains("Opening keynote"))
        var row = find(screen, "Opening keynote")
        while (row != null && !row.hasOnClickListeners()) row = row.parent as? View
        row!!.performClick()
        RouteScreens.idle()
        assertEquals(opened.toString(), 1, opened.count { it.contains("event") && it.contains("serial=1") })
    }

    /** Each section's header names the section and counts its own rows: "in" finds two sessions and a venue. */
    @Test fun eachSectionHeaderCountsItsRows() {
        val texts = RouteScreens.texts(search("in", "1 RESULT FOR VENUES"))
        val sessions = texts.indexOf("2 RESULTS FOR SESSIONS")
        val venues = texts.indexOf("1 RESULT FOR VENUES")
        assertTrue(texts.toString(), sessions >= 0 && venues > texts.indexOf("Closing panel") && texts.lastIndexOf("Main Hall") > venues)
        assertTrue(texts.toString(), texts.indexOf("Opening keynote") > sessions && texts.indexOf("Closing panel") > sessions)
    }

    /** Rotated (the activity recreated): "/search" keeps one search bar. */
    @Test fun recreatedSearchKeepsOneSearchBar() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        RouteScreens.showIn(activity.get(), FragmentReplaceInfo(NavigationRequest("/search")).fragment!!)
        activity.recreate()
        RouteScreens.idle()
        val restored = activity.get().supportFragmentManager.findFragmentById(android.R.id.content)!!
        assertEquals(1, restored.childFragmentManager.fragments.count { it is SearchBarFragment })
    }

    /** Signed in: two spaces between the words still find only the named attendee. */
    @Test fun attendeeSearchWithTwoSpacesFindsOnlyTheNamedAttendee() {
        assertTrue(RouteScreens.loginAndSync())
        val texts = RouteScreens.texts(search("Ada%20%20Lovelace", "Ada Lovelace"))
        assertTrue(texts.toString(), texts.contains("Ada Lovelace") && !texts.contains("Alan Turing"))
    }

    @Test fun queryBelowMinimumFindsNothing() {
        val texts = RouteScreens.texts(search("k", null))
        assertFalse(texts.toString(), texts.contains("Opening keynote"))
    }
}
