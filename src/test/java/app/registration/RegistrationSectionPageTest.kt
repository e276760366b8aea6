package app.registration

import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ViewDefinitionView
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import androidx.appcompat.app.AlertDialog
import app.registration.dialogs.RegistrationDialogStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The session page with its registration section (an action section, created with no saved state: its button registers, then offers to unregister; a session at the same time asks to swap; a session that needs no registration offers none) and, for the signed-in attendee, its polls. */
@RunWith(RobolectricTestRunner::class)
class RegistrationSectionPageTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "INSERT INTO event (serial, name, time_start, time_stop, sort_order) VALUES (4, 'Keynote workshop', '2030-05-01 09:30:00', '2030-05-01 10:30:00', 4)",
        "UPDATE event SET registration_requirement = 1, details_display_type = 'e'",
        "INSERT INTO event (serial, name, time_start, time_stop, details_display_type, sort_order) VALUES (5, 'Open hallway', '2030-05-02 09:00:00', '2030-05-02 10:00:00', 'e', 5)",
        "INSERT INTO details_display VALUES ('e', 'Polls', 'polls', NULL, NULL, 4), ('e', 'Registration', 'registration', NULL, NULL, 5)")
    private val s = RouteScreens
    private fun hasActionView(v: View): Boolean = v is ViewDefinitionView || v is ViewGroup && (0 until v.childCount).any { hasActionView(v.getChildAt(it)) }

    @Test fun sessionPageOpensWithRegistrationAndPollsSections() {
        assertTrue(s.loginAndSync())
        val root = s.open("/event?serial=1").requireView()
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).containsAll(listOf("Opening keynote", "POLLS")) })
        assertTrue(hasActionView(root)) // the registration section's view
        val texts = DefaultRegistrationTexts()
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains(texts.register) })
        assertTrue(s.click(root, texts.register)) // the stand-in registers the attendee
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains(texts.unregister) })
        assertTrue(s.click(root, "POLLS"))
        assertTrue(s.texts(root).toString(), s.await { s.texts(root).contains("Which talk next?") })

        // Session 4 overlaps session 1: its tap asks to swap; confirming drops session 1 and registers session 4.
        val other = s.open("/event?serial=4").requireView()
        assertTrue(s.texts(other).toString(), s.await { s.texts(other).contains(texts.register) })
        assertTrue(s.click(other, texts.register))
        assertTrue(s.await { (ShadowDialog.getLatestDialog() as? AlertDialog)?.isShowing == true })
        val swap = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
        assertEquals(RegistrationDialogStrings().dropswapConfirmButton, swap.text.toString())
        assertTrue(swap.performClick())
        assertTrue(s.texts(other).toString(), s.await { s.texts(other).contains(texts.unregister) })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS) // the success message hands its state back: it settles, no second toggle
        s.idle(); s.idle()
        assertTrue(s.texts(other).toString(), s.await { s.texts(other).contains(texts.unregister) && !s.texts(other).contains(texts.loading) })
        val first = s.open("/event?serial=1").requireView()
        assertTrue(s.texts(first).toString(), s.await { s.texts(first).contains(texts.register) })

        // Session 5 needs no registration: its page offers no Register control.
        val open = s.open("/event?serial=5").requireView()
        assertTrue(s.texts(open).toString(), s.await { s.texts(open).containsAll(listOf("Open hallway", "POLLS")) })
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); s.idle()
        assertTrue(s.texts(open).toString(), s.texts(open).none { it == texts.register || it == texts.unregister })
    }
}
