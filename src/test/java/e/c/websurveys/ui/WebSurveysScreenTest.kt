/*
 * Opens /websurveys while logged out and checks for the login prompt. It then logs in and syncs,
 * reopens the screen, and waits for both tabs and the 'Event feedback' entry to appear.
 */
package e.c.websurveys.ui

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** "/websurveys" asks for a login, then shows the pending and completed tabs read from the proxy. */
@RunWith(RobolectricTestRunner::class)
class WebSurveysScreenTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun loginStateThenTabs() {
        val loggedOut = RouteScreens.texts(RouteScreens.open("/websurveys").requireView())
        assertTrue(loggedOut.toString(), loggedOut.contains("Log in to take surveys"))
        assertTrue(RouteScreens.loginAndSync())
        val surveys = RouteScreens.open("/websurveys")
        // await retries the condition; the texts are read once more below so they are printed if
        // it never held.
        val shown = RouteScreens.await { RouteScreens.texts(surveys.requireView()).containsAll(listOf("PENDING", "COMPLETED", "Event feedback")) }
        assertTrue(RouteScreens.texts(surveys.requireView()).toString(), shown)
    }
}
