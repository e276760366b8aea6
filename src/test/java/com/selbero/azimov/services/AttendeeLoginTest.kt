package com.selbero.azimov.services

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import app.attendee.login.AttendeeLoginFragment
import app.config.SemanticStrings
import com.google.android.material.textfield.TextInputLayout
import androidx.fragment.app.DialogFragment
import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.Controller
import com.selbero.azimov.DualPanelActivity
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.agenda.NavigationArgs
import com.selbero.azimov.answers.DialogPresenter
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.fragments.LoginPromptFragment
import com.selbero.azimov.model.DatabaseProvider
import com.selbero.azimov.view.emptyview.EmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The login dialog signs in through the proxy and the live login; token refresh; logout asked. */
@RunWith(RobolectricTestRunner::class)
class AttendeeLoginTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val api get() = AttendeeApi.getInstance()

    /** "/login" (in [shell], else alone), its button, then the dialog's fields typed and its login button tapped. */
    private fun loginDialog(user: String, password: String, shell: DualPanelActivity? = null): View {
        val prompt = shell?.let { RouteScreens.showIn(it, LoginPromptFragment()) } ?: RouteScreens.open("/login")
        prompt.requireView().findViewById<Button>(ResourceIds2.emptyStateAction).performClick()
        RouteScreens.idle()
        val view = (prompt.parentFragmentManager.findFragmentByTag("login") as BaseAuthService.LoginDialogFragment).contentView
        view.findViewById<TextInputLayout>(ResourceIds2.accountInputLayout).editText!!.setText(user)
        view.findViewById<TextInputLayout>(ResourceIds2.passwordInputLayout).editText!!.setText(password)
        view.findViewById<Button>(ResourceIds2.loginButton).performClick()
        return view
    }

    @Test fun signInThenLogoutAsked() {
        loginDialog("attendee@example.com", "secret")
        assertTrue(RouteScreens.await { api.hasAttendee() })
        assertTrue(SyncPrefs.getTokenFor(api.accountKey).isNotEmpty())
        val activity = RouteScreens.open("/login").requireActivity()
        val ask = DialogPresenter.createLogoutDialog(false, null, false)
        ask.show(activity.supportFragmentManager, "logout")
        RouteScreens.idle()
        (ask.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        RouteScreens.idle()
        assertFalse(api.hasAttendee())
    }

    /** An event database without the optional intro table (IntroItem.loadForPage allows for it): logging out still works. */
    @Test fun logoutWithoutIntroTable() {
        assertEquals(true, RouteScreens.login())
        DatabaseProvider.getDatabase()!!.execSQL("DROP TABLE intro")
        api.logout()
        assertFalse(api.hasAttendee())
    }

    /** In the shell: a wrong password shows the proxy's message; a refusal of the live login (SyncLoginRequest) shows its alert. */
    @Test fun loginErrorsShownInTheShell() {
        val shell = ShellLauncher.launch()!!
        loginDialog("attendee@example.com", "wrong", shell)
        val root = shell.window.decorView
        assertTrue(RouteScreens.texts(root).toString(), RouteScreens.await { RouteScreens.texts(root).contains("Invalid user or password") })
        var refused = false
        SyncLoginRequest.startLogin(shell, "attendee@example.com", "wrong", object : SyncLoginRequest.SyncLoginCallback {
            override fun onResult(success: Boolean, errorCode: Int) { refused = !success }
            override fun onFinished() {}
        })
        assertTrue(RouteScreens.await { refused && (shell.supportFragmentManager.findFragmentByTag("alert") as? DialogFragment)?.dialog?.isShowing == true })
    }

    /** The password field's Done action (sent without a key event) is ignored: no crash, no one signed in. */
    @Test fun passwordDoneActionIgnored() {
        val password = loginDialog("attendee@example.com", "").findViewById<TextInputLayout>(ResourceIds2.passwordInputLayout).editText!!
        password.setText("secret")
        password.onEditorAction(EditorInfo.IME_ACTION_DONE)
        RouteScreens.idle()
        assertFalse(api.hasAttendee())
    }

    /** Offline, a tap on login says it failed, and closing the dialog brings the prompt back from its loading state. */
    @Test fun offlineLoginToldAndPromptBack() {
        val shell = ShellLauncher.launch()!!
        shadowOf(Controller.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        loginDialog("attendee@example.com", "secret", shell)
        val root = shell.window.decorView
        assertTrue(RouteScreens.texts(root).toString(), RouteScreens.await { SemanticStrings.loginErrorGenericMessage() in RouteScreens.texts(root) })
        (shell.supportFragmentManager.findFragmentByTag("login") as DialogFragment).dialog!!.cancel()
        RouteScreens.idle()
        val prompt = shell.supportFragmentManager.fragments.filterIsInstance<LoginPromptFragment>().single()
        assertEquals(2, prompt.requireView().findViewById<EmptyView>(ResourceIds2.emptyView).state)
    }

    /** The attendee login screen opened without credentials for an attendee already logged in goes on to its target. */
    @Test fun loginScreenWhenLoggedInGoesOnToTarget() {
        assertEquals(true, RouteScreens.login())
        val screen = AttendeeLoginFragment()
        screen.arguments = Bundle().also { NavigationArgs.putRequest(NavigationRequest("/attendee_login?target=/schedule"), it) }
        assertTrue(RouteScreens.show(screen).isAdded)
    }

    @Test fun emptyFieldWrongPasswordRefusedExpiredTokenRefreshed() {
        val view = loginDialog("attendee@example.com", "")
        assertEquals(SemanticStrings.loginErrorMandatoryPassword(),
            view.findViewById<TextInputLayout>(ResourceIds2.passwordInputLayout).error.toString())
        assertTrue(RouteScreens.login("attendee@example.com", "wrong") != true && !api.hasAttendee())
        assertEquals(true, RouteScreens.login())
        // A token is renewed with its refresh token (as the magic link's tokens are saved); a stale one signs out.
        val token = SyncPrefs.getTokenFor(api.accountKey)
        var refreshed: Boolean? = null
        api.saveSyncTokens(token, SyncPrefs.getRefreshToken(api.accountKey)) { refreshed = it }
        assertTrue(RouteScreens.await { refreshed != null } && refreshed == true)
        assertNotEquals(token, SyncPrefs.getTokenFor(api.accountKey))
        refreshed = null
        api.saveSyncTokens("stale", "unknown-refresh") { refreshed = it }
        assertTrue(RouteScreens.await { refreshed != null } && refreshed == false)
        assertFalse(api.hasAttendee())
    }
}
