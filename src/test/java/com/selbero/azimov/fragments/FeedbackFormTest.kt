package com.selbero.azimov.fragments

import android.view.View
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.StringIds2
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.DataExtensions
import com.selbero.azimov.model.userdata.DatabaseHelper
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.services.FeedbackSyncApi
import com.squareup.otto.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A favourite session waits in "/feedback"; its row opens the session's feedback form; a required question left empty; a failed send kept for the next sync. */
@RunWith(RobolectricTestRunner::class)
class FeedbackFormTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()

        /** Sessions show feedback set 1 (data_extensions key "feedback"), its yes/no question required; a favourite is queued for feedback; session 3 shows set 2, session 2 set 3. */
        @JvmStatic @BeforeClass fun schedule() = server.server.addScheduleDiff(
            "INSERT INTO details_display VALUES ('e', 'Feedback', 'feedback', 'feedback', NULL, 6)",
            "INSERT INTO data_extensions (key, value, table_name, serial_ref, sort_order) VALUES ('feedback', '1', 'e', 1, 1)",
            "UPDATE event SET details_display_type = 'e'",
            "UPDATE feedback_question SET required = 1 WHERE serial = 2",
            "INSERT INTO settings_kv VALUES ('CONFIG_add_favorite_to_feedback', '1', NULL)",
            "INSERT INTO feedback_set VALUES (2, 0)",
            "INSERT INTO feedback_question VALUES (3, 2, 'Add it to my notes', 'button', 1, NULL, NULL, NULL, 1)",
            "INSERT INTO data_extensions (key, value, table_name, serial_ref, sort_order) VALUES ('feedback', '2', 'e', 3, 1)",
            "INSERT INTO feedback_set VALUES (3, 0)",
            "INSERT INTO feedback_question VALUES (4, 3, 'Pace of the talk', 'slider', 0, NULL, NULL,"
                + " '{\"min\":1,\"max\":3,\"choices\":[{\"name\":\"Slow\"},{\"name\":\"Right\"},{\"name\":\"Fast\"}]}', 1)",
            "INSERT INTO data_extensions (key, value, table_name, serial_ref, sort_order) VALUES ('feedback', '3', 'e', 2, 1)")
    }
    @get:Rule val schedule = StandInScheduleRule()
    private val ui = RouteScreens
    private val opened = mutableListOf<FragmentReplaceInfo>()
    private val submit = RuntimeEnvironment.getApplication().getString(StringIds2.submit)
    private val sent get() = server.server.posted("/v2/feedback/sync/")

    @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened.add(info) }
    private val submitted = mutableListOf<FeedbackSyncApi.FeedbackSyncEvent>()
    @Subscribe fun onSubmitted(event: FeedbackSyncApi.FeedbackSyncEvent) { submitted.add(event) }

    private fun openForm(event: Long): View {
        MainThreadBus.register(this)
        Event(event).openEvent()
        assertTrue(ui.await { opened.isNotEmpty() })
        return ui.show(opened.last().fragment!!).requireActivity().findViewById(android.R.id.content)
    }

    /** Signed in, session 1 made a favourite, its row in the pending list tapped; a submit without the required answer sends nothing;
     *  with it, a send the stand-in fails (500) keeps the answer stored unsent, and the next sync sends it. */
    @Test fun pendingFeedbackOpensTheFormWhoseAnswersReachTheServer() {
        assertTrue(ui.loginAndSync())
        ActionDispatcher.toggleFavorite(Event(1))
        val list = ui.open("/feedback")
        assertTrue(ui.await { ui.texts(list.requireView()).contains("Opening keynote") })
        MainThreadBus.register(this)
        ui.tap(list.requireView(), "Opening keynote")
        assertTrue(ui.await { opened.isNotEmpty() })
        val form = ui.show(opened.last().fragment!!).requireActivity().findViewById<View>(android.R.id.content)
        assertTrue(ui.texts(form).toString(), ui.await { ui.texts(form).contains("Would you recommend it? *") })
        ui.click(form, submit)
        assertTrue(sent.none { it.contains("\"question_id\":\"2\"") })
        server.server.failing.add("/v2/feedback/sync/")
        ui.click(form, "Yes")
        ui.click(form, submit)
        assertTrue(ui.await { ui.find(form, submit)?.isEnabled == true }) // the failed send answered
        server.server.failing.remove("/v2/feedback/sync/")
        assertEquals("[\"1\"]", DataExtensions.getAnswer("1", "e", 1, 2))
        assertFalse(DataExtensions.isSynced("1", "e", 1, 2))
        ui.click(form, submit)
        assertTrue(ui.await { sent.any { it.contains("\"question_id\":\"2\"") && it.contains("\"values\":[\"1\"]") } })
        assertTrue(ui.await { DataExtensions.isSynced("1", "e", 1, 2) })
    }

    /** A pending answer stored as text that is no JSON array is left out of the send, so the sync going through keeps it stored. */
    @Test fun answerLeftOutOfTheSendStaysStored() {
        assertTrue(ui.loginAndSync())
        DataExtensions.getAnswer("1", "e", 1, 2)
        DatabaseHelper.getDatabase().execSQL("INSERT INTO DataExtensions (event_Serial, type, set_id, question_serial, ANSWER,"
                + " timestamp, synchronised) VALUES ('1', 'e', 1, 2, 'yes', NULL, 0)")
        var synced: Boolean? = null
        FeedbackSyncApi.getInstance().syncFeedback { synced = it }
        assertTrue(ui.await { synced == true })
        assertEquals("yes", DataExtensions.getAnswer("1", "e", 1, 2))
    }

    /** Session 1's slider (min 1) stores its first position when the form shows: 1, not a value under its minimum. */
    @Test fun sliderStoresItsMinimumWhenShown() {
        val form = openForm(1)
        assertTrue(ui.await { ui.texts(form).contains("How useful was the session? *") })
        assertEquals("[\"1.0\"]", DataExtensions.getAnswer("1", "e", 1, 1))
    }

    /** Session 2's slider names its choices but gives them no keys: its first position is stored as the number, not as an empty key. */
    @Test fun sliderWithoutChoiceKeysStoresTheNumber() {
        val form = openForm(2)
        assertTrue(ui.await { ui.texts(form).contains("Pace of the talk") })
        assertEquals("[\"1.0\"]", DataExtensions.getAnswer("2", "e", 3, 4))
    }

    /** Session 3's set is one required button: once tapped (its answer sent at once), the form's submit goes through. */
    @Test fun tappedRequiredButtonLetsTheFormSubmit() {
        assertTrue(ui.loginAndSync())
        val form = openForm(3)
        assertTrue(ui.await { ui.texts(form).contains("Add it to my notes") })
        ui.tap(form, "Add it to my notes")
        assertTrue(ui.await { sent.any { it.contains("\"question_id\":\"3\"") } })
        ui.click(form, submit)
        assertTrue(ui.await { submitted.isNotEmpty() })
    }
}
