package app.registration

import android.view.View
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ViewDefinitionView
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.HIStandIn
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part H job 6: the session page with its registration section (an action section, created with no saved state: its button registers, then offers to unregister) and, for the signed-in attendee, its polls. */
@RunWith(RobolectricTestRunner::class)
class RegistrationSectionPageTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = standIn.server.addScheduleDiff(
            "UPDATE event SET registration_requirement = 1, details_display_type = 'e'",
            "INSERT INTO details_display VALUES ('e', 'Polls', 'polls', NULL, NULL, 4), ('e', 'Registration', 'registration', NULL, NULL, 5)")
    }).around(StandInScheduleRule())
    private val s = HIStandIn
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
    }
}
