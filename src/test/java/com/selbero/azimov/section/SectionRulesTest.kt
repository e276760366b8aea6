package com.selbero.azimov.section

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.LayoutIds
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.ViewIds
import com.selbero.azimov.agenda.ViewUtil
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.LoginPromptFragment
import com.selbero.azimov.fragments.PollListFragment
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.model.userdata.NoteTable
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.services.RegistrationState
import com.selbero.azimov.services.RegistrationStatusHolder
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController

/** Detail section rules: the description's expand toggle, a section without data hidden, a note whose sync fails kept, sections on the bus only while started. */
@RunWith(RobolectricTestRunner::class)
class SectionRulesTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()

        /** Session 1 has a description; session 2 none; no session has links. Sessions have a polls tab, event types a sessions list. */
        @JvmStatic @BeforeClass fun schedule() = server.server.addScheduleDiff(
            "INSERT INTO data_extensions (key, value, table_name, serial_ref, sort_order) VALUES ('description', '"
                + "The opening keynote of the conference.', 'e', 1, 1)",
            "INSERT INTO details_display VALUES ('e', 'About', 'description_show_more', 'description', NULL, 4),"
                + " ('e', 'Links', 'data_extensions', 'links', NULL, 5), ('e', 'Polls', 'polls', NULL, NULL, 6),"
                + " ('et', NULL, 'header', NULL, NULL, 1), ('et', 'Sessions', 'events', NULL, NULL, 2)",
            "UPDATE event_type SET details_display_type = 'et'")
    }
    @get:Rule val schedule = StandInScheduleRule()
    private val ui = RouteScreens
    private lateinit var shell: ActivityController<AppCompatActivity>

    private fun open(route: String): View {
        val page = FragmentReplaceInfo(NavigationRequest(route)).fragment!!
        shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shell.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        ui.idle()
        return page.requireView()
    }

    /** The description row as DetailCursorAdapter binds it, in a column 300 px wide (lines are broken by the native graphics). */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun descriptionExpandsAndCollapses() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val row = View.inflate(activity, LayoutIds.detailDescriptionShowMore, null)
        ViewUtil.setupExpandableText(row, "The opening keynote of the conference. ".repeat(40), 4, null)
        activity.addContentView(row, ViewGroup.LayoutParams(300, ViewGroup.LayoutParams.WRAP_CONTENT))
        ui.idle()
        val summary = row.findViewById<TextView>(ResourceIds2.summary)
        val toggle = row.findViewById<View>(ResourceIds2.showMoreToggle)
        assertTrue(toggle.isShown && summary.maxLines == 4)
        toggle.performClick()
        assertEquals(Int.MAX_VALUE, summary.maxLines)
        toggle.performClick()
        assertEquals(4, summary.maxLines)
    }

    @Test fun sectionsWithoutDataAreHidden() {
        // Session 2 has no description, no session has links: neither section shows.
        val texts = ui.texts(open("/event?serial=2"))
        assertFalse(texts.toString(), texts.any { it.startsWith("The opening keynote") })
        assertTrue(ui.texts(open("/event?serial=1")).any { it.startsWith("The opening keynote") })
    }
    @Test fun noteWhoseSyncFailsStaysUnsynchronised() {
        val page = open("/event?serial=1")
        assertEquals(true, ui.login())
        server.server.stop()
        try {
            page.findViewById<EditText>(ResourceIds2.resNoteText).setText("Offline note")
            shell.pause().resume()
            ui.idle()
        } finally {
            server.server.start()
        }
        assertEquals("Offline note", NoteTable.findNote("event", 1).text)
        DatabaseHolder.getInstance().database.rawQuery("SELECT synchronised FROM Notes WHERE object_id = 1", null).use {
            assertTrue(it.moveToFirst() && it.getInt(0) == 0)
        }
    }

    /** The event type's sessions list hears registration changes while its page shows, not once the page has stopped and saved its state, and again when it starts. */
    @Test fun sessionListListensWhileStarted() {
        val list = open("/index?serial=1").findViewById<View>(ViewIds.eventList)
        fun heard(): Boolean {
            list.visibility = View.INVISIBLE
            MainThreadBus.post(RegistrationStatusHolder(RegistrationState.REGISTERED))
            return list.visibility != View.INVISIBLE
        }
        assertTrue(heard())
        shell.pause().stop().saveInstanceState(Bundle())
        assertFalse(heard())
        shell.start().resume()
        assertTrue(heard())
    }

    /** A sign-in while the page is stopped, its state saved, puts no fragment into the polls tab. */
    @Test fun pollsSectionQuietWhileStopped() {
        open("/event?serial=1")
        shell.pause().stop().saveInstanceState(Bundle())
        assertTrue(ui.loginAndSync())
        ui.idle()
        assertTrue(shell.get().supportFragmentManager.fragments.none { it is LoginPromptFragment || it is PollListFragment })
    }
}
