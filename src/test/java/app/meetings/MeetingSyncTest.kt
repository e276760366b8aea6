package app.meetings

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.services.AttendeeApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import com.selbero.azimov.agenda.AgendaUtil
import com.selbero.azimov.agenda.NavigationArgs
import com.selbero.azimov.fragments.DetailsViewFragment
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The meetings fetched on the attendee sync are stored, shown in the agenda with their time, open their page, and are cleared on logout. */
@RunWith(RobolectricTestRunner::class)
class MeetingSyncTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        /** A meeting's page: its header and its date range. */
        @JvmStatic @BeforeClass fun meetingPage() = server.server.addScheduleDiff(
            "INSERT INTO details_display VALUES ('m', NULL, 'header', NULL, NULL, 1), ('m', 'When', 'date_range', NULL, NULL, 2)")
    }
    @get:Rule val schedule = StandInScheduleRule()

    /** Signs in, then runs the signed-in refresh an activity's resume starts (refreshIfDue); true once the stand-in's meeting is stored. */
    private fun signInAndSync(): Boolean {
        assertTrue(RouteScreens.login() == true)
        // refreshIfDue takes an activity, so a freshly built and set-up one is passed, as an
        // activity's resume would pass its own.
        AttendeeApi.getInstance().refreshIfDue(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        // getSerialByKey gives a positive serial once m2 is stored and -1 when it is absent, which
        // the logout test relies on.
        return RouteScreens.await { Meeting.getSerialByKey("m2") > 0 }
    }

    @Test fun syncedMeetingShownInAgendaWithItsTimeAndOpened() {
        assertTrue(signInAndSync())
        val view = RouteScreens.open("/agenda").requireView()
        assertTrue(RouteScreens.texts(view).toString(), RouteScreens.await { "Meeting with Alan Turing" in RouteScreens.texts(view) })
        // One or two hour digits, two minute digits, a space and AM or PM, then anything, so
        // "10:30 AM" followed by an end time matches.
        val time = Regex("\\d{1,2}:\\d{2} [AP]M.*")
        assertTrue(RouteScreens.texts(view).toString(), RouteScreens.texts(view).any { it.matches(time) })
        val opened = mutableListOf<FragmentReplaceInfo>()
        val recorder = object { @Subscribe fun onOpen(info: FragmentReplaceInfo) { opened.add(info) } }
        MainThreadBus.register(recorder)
        assertTrue(RouteScreens.tap(view, "Meeting with Alan Turing"))
        // Unregistering right after the tap keeps later navigations out of opened, so single()
        // sees only the tap's.
        MainThreadBus.unregister(recorder)
        // The page's arguments carry the navigation request, whose path must be /meeting.
        assertEquals("/meeting", NavigationArgs.fromBundle(opened.single().fragment!!.arguments)?.path)
        val page = RouteScreens.show(opened.single().fragment!!) as DetailsViewFragment
        // The page's title and its time line arrive asynchronously, so both are polled together.
        assertTrue(RouteScreens.await { page.title?.toString() == "Meeting with Alan Turing" && RouteScreens.texts(page.requireView()).any { it.matches(time) } })
    }

    @Test fun noReminderAppliedToAllClearsTheMeetingsReminder() {
        assertTrue(signInAndSync())
        // single() requires exactly one meeting among the agenda items.
        AgendaUtil.getAllAgendaItems().filterIsInstance<Meeting.MeetingActions>().single().hasFlag(10)
        var applied = false
        // Applies 0 to every item; the callback sets applied, and await polls for it because the
        // work finishes later.
        AgendaUtil.applyReminderToAll(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(), 0) { applied = true }
        assertTrue(RouteScreens.await { applied })
        // After 0 is applied to all, the meeting's index reads 0.
        assertEquals(0, AgendaUtil.getAllAgendaItems().filterIsInstance<Meeting.MeetingActions>().single().index)
    }

    @Test fun meetingsClearedOnLogout() {
        assertTrue(signInAndSync())
        AttendeeApi.getInstance().logout()
        // Logout removes the stored meeting, so the key lookup falls back to -1.
        assertTrue(RouteScreens.await { Meeting.getSerialByKey("m2") == -1L })
    }
}
