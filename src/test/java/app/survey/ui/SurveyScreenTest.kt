/*
 * Walks the survey route end to end: after sign-in and sync, it opens the survey list and then the
 * listed survey, and checks the form's questions. A first submit with no answer must show the
 * required-question toast. Choosing "Yes" then lets a second submit succeed, which is seen in the
 * submitted button title.
 */
package app.survey.ui

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import app.survey.R
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** "/surveys" lists the stand-in's survey; its form refuses a submit without the required choice, then sends. */
@RunWith(RobolectricTestRunner::class)
class SurveyScreenTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun surveyAnsweredAndSent() {
        assertTrue(RouteScreens.loginAndSync())
        val list = RouteScreens.open("/surveys")
        // All text checks read from the activity's content root rather than from the list
        // fragment's view, so the form opened by the click is searched too.
        val root = list.requireActivity().findViewById<android.view.View>(android.R.id.content)
        val listed = RouteScreens.await { RouteScreens.texts(root).contains("Event survey") }
        // The on-screen texts are passed as the failure message, so a failing run shows what was
        // displayed.
        assertTrue(RouteScreens.texts(root).toString(), listed)
        RouteScreens.click(root, "Event survey")
        val form = RouteScreens.await { RouteScreens.texts(root).containsAll(listOf("About the event", "Will you come again?", "Anything else?")) }
        assertTrue(RouteScreens.texts(root).toString(), form)
        val submit = RuntimeEnvironment.getApplication().getString(R.string.surveys_submit_button_title)
        RouteScreens.click(root, submit)
        // The toast is compared with the resource string, so the check doesn't depend on the
        // language the resources resolve to.
        assertTrue(RouteScreens.await { ShadowToast.getTextOfLatestToast() == RuntimeEnvironment.getApplication().getString(R.string.surveys_required_question_message) })
        RouteScreens.click(root, "Yes")
        // Lets pending main-thread work run, so the choice is applied before the second submit.
        RouteScreens.idle()
        RouteScreens.click(root, submit)
        val submitted = RuntimeEnvironment.getApplication().getString(R.string.surveys_submit_button_submitted_title)
        assertTrue(RouteScreens.await { RouteScreens.texts(root).contains(submitted) })
    }
}
