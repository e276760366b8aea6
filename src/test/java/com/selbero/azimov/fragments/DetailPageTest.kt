package com.selbero.azimov.fragments

import android.Manifest.permission.READ_CALENDAR
import android.Manifest.permission.WRITE_CALENDAR
import android.app.AlertDialog
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.database.MatrixCursor
import android.media.MediaPlayer
import android.net.Uri
import android.provider.CalendarContract
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.events.AttendeeTag
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.TagStore
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.model.userdata.NoteTable
import com.selbero.azimov.schedule.TextHolder
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import standin.StandInServer
import java.io.File

/** The detail pages of a session, an exhibitor, a venue and an attendee, the calendar reminder dialog, notes. */
@RunWith(RobolectricTestRunner::class)
class DetailPageTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()

        /** Venues show their info instead of a map; exhibitor 3 (Acme Robotics) has a booth, session 1 and a deep link; session 2 tags and dates. */
        @JvmStatic @BeforeClass fun schedule() = server.server.addScheduleDiff("UPDATE details_display SET style = 'venue_info' WHERE style = 'map'",
            "UPDATE event SET details_display_type = 'e'", "UPDATE event SET details_display_type = 'e2' WHERE serial = 2",
            "UPDATE event_type SET details_display_type = 'et'", "INSERT INTO event_event_type_links (event, event_type) VALUES (1, 3)",
            "INSERT INTO details_display VALUES ('et', NULL, 'header', NULL, NULL, 1), ('et', 'Booth', 'data_extensions', 'booth', NULL, 2),"
                + " ('et', 'Sessions here', 'events', NULL, NULL, 3), ('e2', NULL, 'header', NULL, NULL, 1),"
                + " ('e2', 'Tags', 'tags', NULL, NULL, 2), ('e2', 'When', 'date_range', NULL, NULL, 3),"
                + " ('et', NULL, 'deep_link_fix', NULL, '{\"url\": \"expo://booth/12\", \"title_txt\": \"Open the booth app\"}', 4)",
            "INSERT INTO data_extensions (key, value, title, table_name, serial_ref, sort_order) VALUES ('booth', 'Hall 3, Stand 12', 'Stand', 'et', 3, 1)",
            "INSERT OR REPLACE INTO settings_kv VALUES ('CONFIG_attendee_allow_profile_upload', '1', '1')")
    }
    /**
     * Applied around each test, after the class-wide server and diff are in place.
     */
    @get:Rule val schedule = StandInScheduleRule()
    /**
     * A plain alias for the RouteScreens object.
     */
    private val ui = RouteScreens

    /** The device calendar as Robolectric lacks it: one calendar; events are kept by id. */
    class CalendarStandIn : ContentProvider() {
        /**
         * Inserted rows keyed by the id insert handed out; the reminder test reads and empties
         * this map.
         */
        val events = mutableMapOf<Long, ContentValues>()
        override fun onCreate() = true
        /**
         * Every query returns the columns _id and name. Only a URI whose path contains "calendars"
         * gets the one row (1, "Personal"); any other query gets an empty cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "name")).apply { if (uri.path!!.contains("calendars")) addRow(arrayOf(1, "Personal")) }
        /**
         * The new id is the map's size plus one: the first insert returns the URI with 1 appended
         * and stores the values under 1.
         */
        override fun insert(uri: Uri, values: ContentValues?) =
            ContentUris.withAppendedId(uri, events.size + 1L).also { events[events.size + 1L] = values!! }
        /**
         * The id to remove is read from the first selection argument, not from the URI. The result
         * is 1 if such an event was kept, else 0.
         */
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = if (events.remove(a!![0].toLong()) != null) 1 else 0
        /**
         * Updates change nothing and report 0 rows.
         */
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
        override fun getType(uri: Uri) = null
    }

    /**
     * Set by open(), so a test must call open() before it pauses, resumes or stops shell.
     */
    private lateinit var shell: ActivityController<AppCompatActivity>

    /** The route's page as the shell opens it. */
    private fun open(route: String): DetailsViewFragment {
        // The cast fails for a route whose fragment is not a DetailsViewFragment.
        val page = FragmentReplaceInfo(NavigationRequest(route)).fragment as DetailsViewFragment
        // setup() takes a new activity through create, start and resume, so the page is shown once
        // commitNow returns; each call replaces the controller kept in shell.
        shell = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        shell.get().supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commitNow()
        // Lets the loads that the page posted on attach run before the page is handed back.
        ui.idle()
        return page
    }

    /** Taps the dialog list's row with the text, whether or not the list has scrolled to it. */
    private fun tapRow(list: ListView, text: String) {
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.first { ui.find(it, text, false) != null }.performClick()
        // The row clicked above is a fresh view from the adapter, not one of the list's laid-out
        // children, which is how rows outside the visible part are reached; idle then runs what
        // the click posted.
        ui.idle()
    }

    @Test fun sessionPageShowsHeaderAndSections() {
        val page = open("/event?serial=1")
        // Only waits; the assertions below repeat the check with all texts as the message.
        ui.await { ui.texts(page.requireView()).contains("ADD REMINDER") }
        val texts = ui.texts(page.requireView())
        assertEquals("Opening keynote", page.title.toString())
        assertTrue(texts.toString(), texts.contains("ADD REMINDER"))
        assertTrue(page.requireView().findViewById<EditText>(ResourceIds2.resNoteText).isShown)
    }

    @Test fun exhibitorPageShowsTitledSectionsTheBoothAndTheSession() {
        val page = open("/index?serial=3")
        // "Opening keynote" is session 1, which the exhibitor's sessions section lists through the
        // link from event 1 to type 3 made in the class setup.
        assertTrue(ui.await { ui.texts(page.requireView()).contains("Opening keynote") })
        val texts = ui.texts(page.requireView())
        assertTrue(texts.toString(), texts.containsAll(listOf("Booth", "Stand", "Hall 3, Stand 12", "Sessions here", "Wednesday, May 1, 2030")))
    }

    @Test fun exhibitorsDeepLinkRowTakesTaps() {
        val page = open("/index?serial=3")
        assertTrue(ui.await { ui.find(page.requireView(), "Open the booth app") != null })
        // Walks up from the label through its parents to the first view with a click listener,
        // since the listener can sit on a row container rather than on the text; first() throws if
        // there is none.
        val row = generateSequence(ui.find(page.requireView(), "Open the booth app")) { it.parent as? View }.first { it.hasOnClickListeners() }
        assertTrue(row.isClickable)
    }

    @Test fun documentInTheAppsFilesOpensInAViewerByContentUri() {
        val app = RuntimeEnvironment.getApplication()
        // A viewer registered on the shadow package manager with a VIEW filter for
        // application/pdf, so the intent openPdf builds resolves to an activity.
        val viewer = ComponentName("org.example.pdf", "org.example.pdf.Viewer")
        shadowOf(app.packageManager).run {
            addActivityIfNotPresent(viewer)
            addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataType("application/pdf") })
        }
        val pdf = File(app.filesDir, "documents/guide.pdf").apply { parentFile!!.mkdirs(); writeText("%PDF-1.4") } // where DocumentDownloader keeps it
        UiUtils.openPdf(app, pdf)
        // openPdf starts a chooser; the intent inside it carries the document's URI.
        val target = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content", target.data!!.scheme) // a file:// URI is refused on Android 7+
    }

    @Test fun sessionPageShowsItsTagsAndDateRange() {
        assertTrue(ui.loginAndSync()) // tag names come from the attendee database
        // The tag store is loaded with "2" and saved with tag "1" selected before the page opens,
        // so session 2's tags section has a chosen tag to show.
        TagStore().run { loadSelectedTags("2"); saveTags(listOf(AttendeeTag("1").also { it.isSelected = true })) }
        val page = open("/event?serial=2")
        assertTrue(ui.await { ui.texts(page.requireView()).contains("Java") })
        // "When" is the title of the date_range section from the 'e2' rows set up for the class.
        assertTrue(ui.texts(page.requireView()).toString(), ui.texts(page.requireView()).containsAll(listOf("When", "May 1", "10:30 AM")))
    }

    @Test fun venuePageShowsHeaderAndInfo() {
        val page = open("/venue?serial=1")
        // No wait is used: the title is already set when open() returns.
        assertEquals("Main Hall", page.title.toString())
    }

    @Test fun attendeePageShowsTheAttendeeFromTheAttendeeDatabase() {
        assertTrue(ui.loginAndSync())
        val page = open("/attendee?serial=2")
        // The ?. keeps the await polling while the page has no title yet, instead of throwing.
        assertTrue(ui.await { page.title?.toString() == "Alan Turing" })
        assertTrue(ui.texts(page.requireView()).contains("Alan Turing"))
    }

    @Test fun ownAttendeePageKeepsItsNameAndOneEditPhotoFooter() {
        assertTrue(ui.loginAndSync())
        val page = open("/attendee?serial=1001")
        // Three refreshes, each followed by idle; the checks below then require the name to stay
        // and exactly one "Edit photo" footer, not one per refresh.
        repeat(3) { MainThreadBus.post(AttendeeApi.ProfileChangedEvent()); ui.idle() } // profile refreshes
        assertTrue(ui.await { page.title?.toString() == "Grace Hopper" && ui.texts(page.requireView()).contains("Grace Hopper") })
        assertEquals(1, ui.texts(page.requireView()).count { it == "Edit photo" })
    }

    @Test fun reminderDialogAddsAndRemovesTheSession() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_CALENDAR, WRITE_CALENDAR)
        val calendar = Robolectric.setupContentProvider(CalendarStandIn::class.java, CalendarContract.AUTHORITY)
        val page = open("/event?serial=1")
        assertTrue(ui.await { ui.tap(page.requireView(), "ADD REMINDER") })
        ui.idle()
        // The reminder dialog is found by its "dialog" tag in the page's fragment manager.
        val dialog = page.parentFragmentManager.findFragmentByTag("dialog") as CalendarReminderFragment
        tapRow(dialog.listView, "Add to calendar")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick() // this session only
        ui.idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 0, 0) // the calendar "Personal"
        // The insert happens asynchronously; single() below also requires exactly one stored
        // event.
        ui.await { calendar.events.isNotEmpty() }
        assertEquals(calendar.events.toString(), "Opening keynote", calendar.events.values.single().getAsString(CalendarContract.Events.TITLE))
        // The same dialog's list now offers removal, confirmed again with the neutral button.
        tapRow(dialog.listView, "Remove from calendar")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        ui.idle()
        assertTrue(ui.await { calendar.events.isEmpty() })
    }

    @Test fun noteIsWrittenEditedListedAndSynced() {
        val page = open("/event?serial=1")
        // login() returns a nullable Boolean, so it is compared with true rather than passed to
        // assertTrue.
        assertEquals(true, ui.login())
        val note = page.requireView().findViewById<EditText>(ResourceIds2.resNoteText)
        note.setText("Bring questions")
        shell.pause().resume() // the sections save on pause
        assertEquals("Bring questions", NoteTable.findNote("event", 1).text)
        note.setText("Bring two questions")
        shell.pause().resume()
        assertEquals("Bring two questions", NoteTable.findNote("event", 1).text)
        // Passes once any body posted to the note sync path holds the edited text.
        assertTrue(ui.await { server.server.posted("/v1/note/sync/").any { it.contains("Bring two questions") } })
        val list = ui.open("/notes")
        ui.await { ui.texts(list.requireView()).contains("Opening keynote") }
        assertTrue(ui.texts(list.requireView()).contains("Opening keynote"))
        note.setText("") // emptied: no note stays
        shell.pause().resume()
        // Saving an empty text leaves no row, so findNote returns null.
        assertEquals(null, NoteTable.findNote("event", 1))
    }

    @Test fun notesListShowsANoteAfterSigningInWhileOpen() {
        // The list is opened while signed out, so it must update on the synced-note event rather
        // than on first load.
        val list = ui.open("/notes")
        assertTrue(ui.loginAndSync())
        NoteTable.updateNote("event", 1, "Bring questions", 0f)
        MainThreadBus.post(NoteTable.NoteSyncedEvent()); ui.idle()
        // The notes screen shows its entries in IndexFragment children; the first one is read.
        val shown = ui.texts(list.childFragmentManager.fragments.filterIsInstance<IndexFragment>().first().requireView())
        assertTrue(shown.toString(), "Opening keynote" in shown && "No notes" !in shown)
    }

    @Test fun audioUrlPlaysWhileThePageIsShownAndNotOnceItStops() {
        val url = "${StandInServer.BASE_URL}files/talk.mp3"
        MainThreadBus.post(TextHolder(url)) // pages still shown from earlier cases make their one player now
        val players = mutableListOf<MediaPlayer>()
        // The listener is set after the first post, so only players created from here on are
        // counted.
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
        open("/event?serial=1")
        MainThreadBus.post(TextHolder(url))
        // One post while the page is shown makes exactly one player.
        assertEquals(1, players.size)
        // After the activity is paused and stopped, a further post must add no player.
        shell.pause().stop()
        MainThreadBus.post(TextHolder(url))
        assertEquals(1, players.size)
    }
}
