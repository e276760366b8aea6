package app.meetings

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.HIStandIn
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.services.AttendeeApi
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Part K job 5: the meetings fetched on the attendee sync are stored, shown in the agenda, and cleared on logout. */
@RunWith(RobolectricTestRunner::class)
class MeetingSyncTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
    }
    @get:Rule val schedule = StandInScheduleRule()

    /** Signs in, then runs the signed-in refresh an activity's resume starts (refreshIfDue); true once the stand-in's meeting is stored. */
    private fun signInAndSync(): Boolean {
        assertTrue(HIStandIn.login() == true)
        AttendeeApi.getInstance().refreshIfDue(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get())
        return HIStandIn.await { Meeting.getSerialByKey("m2") > 0 }
    }

    @Test fun syncedMeetingShownInAgenda() {
        assertTrue(signInAndSync())
        val view = HIStandIn.open("/agenda").requireView()
        assertTrue(HIStandIn.texts(view).toString(), HIStandIn.await { "Meeting with Alan Turing" in HIStandIn.texts(view) })
    }

    @Test fun meetingsClearedOnLogout() {
        assertTrue(signInAndSync())
        AttendeeApi.getInstance().logout()
        assertTrue(HIStandIn.await { Meeting.getSerialByKey("m2") == -1L })
    }
}
