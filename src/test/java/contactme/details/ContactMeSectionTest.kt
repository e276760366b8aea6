/*
 * Sends contact-me requests from a session page. sendRequest opens the page, taps the section's
 * button, types the reason into the form dialog's first EditText and presses the positive button.
 * Without credentials, the newest dialog must carry the error title. After credentials are stored
 * and the login retry succeeds, the external token is set and a second request shows the success
 * toast. The last body posted for the event code must then hold the session id and the typed
 * reason.
 */
package contactme.details

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.RouteScreens
import app.proxy.auth.ProxyAttendeeApi
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.services.SyncPrefs
import contactme.settings.ContactMeStringsSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

/** Job M5: the contact-me section of a session's detail page sends the request form to the proxy once logged in; without a login it is refused. */
@RunWith(RobolectricTestRunner::class)
class ContactMeSectionTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule(standIn,
        "INSERT INTO details_display VALUES ('e', 'Contact', 'contact_request', NULL, NULL, 4)")
    private val strings = ContactMeStringsSettings()

    /** Opens the session's page, taps the contact-me button and sends the form; the form's dialog. */
    private fun sendRequest(session: Int, reason: String) {
        val page = RouteScreens.open("/event?serial=$session").requireView()
        // The page's texts are the assertion message, so they are printed only when no view shows
        // the button text.
        assertTrue(RouteScreens.texts(page).toString(), RouteScreens.click(page, strings.getDetailsDisplayButtonText()))
        val form = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        editText(form.window!!.decorView)!!.setText(reason)
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test fun refusedWithoutLoginThenSentOnceLoggedIn() {
        sendRequest(2, "Call me")
        // The newest dialog is read on each round, so the check passes once the error dialog has
        // replaced the form as the latest.
        assertTrue(RouteScreens.await { (ShadowAlertDialog.getLatestAlertDialog() as? AlertDialog)?.let { shadow(it).title?.toString() } == strings.getErrorAlertTitle() })

        // the stored sign-in the app retries with (ProxyAttendeeApi keeps it after a login)
        (AttendeeApi.getInstance() as ProxyAttendeeApi).preferences.apply { putString("external_username", "attendee@example.com"); putString("external_password", "secret") }
        var loggedIn: Boolean? = null
        // The callback receives the outcome of the retry with the stored username and password;
        // null means it is still pending.
        AttendeeApi.getInstance().onLoginFailed({ loggedIn = it }, true)
        assertTrue(RouteScreens.await { loggedIn != null })
        assertTrue(SyncPrefs.getExternalToken().isNotEmpty())

        sendRequest(1, "Tell me more")
        assertTrue(RouteScreens.await { ShadowToast.getTextOfLatestToast() == strings.getSuccessIndicatorMessage() })
        val code = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().eventCode
        val data = JSONObject(standIn.server.posted("/v1/contact_me/$code").last()).getJSONObject("data")
        // One assertion compares a pair: session 1 as the string "1", and the reason typed into
        // the second form.
        assertEquals("1" to "Tell me more", data.getString("id") to data.getJSONObject("interest").getString("interest"))
    }

    /**
     * A depth-first search in child order for the dialog's first EditText; null if there is none.
     */
    private fun editText(view: View): EditText? = view as? EditText
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { editText(group.getChildAt(it)) } }

    private fun shadow(dialog: AlertDialog) = org.robolectric.Shadows.shadowOf(dialog)
}
