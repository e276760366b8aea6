package com.selbero.azimov.answers

import com.selbero.azimov.ShellLauncher
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.AboutFragment
import com.selbero.azimov.fragments.RouteScreens
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An "/alert" request with a link (as BeaconNotifier sends one) shows in the shell as a snackbar whose action opens the link. */
@RunWith(RobolectricTestRunner::class)
class ShellAlertTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }

    @Test fun alertWithALinkShowsASnackbarThatOpensIt() {
        val shell = ShellLauncher.launch()!!
        val alert = NavigationRequest("/alert").apply { setMessage("Welcome to the hall"); setDeepLink("/about") }
        ActionDispatcher.post(alert)
        val root = shell.window.decorView
        // The action label is read from the string resource rather than written out, and the texts
        // collected are the assertion message if the wait times out.
        assertTrue(RouteScreens.texts(root).toString(), RouteScreens.await { RouteScreens.texts(root).containsAll(listOf("Welcome to the hall", shell.getString(StringIds.alert_action))) })
        assertTrue(RouteScreens.tap(root, shell.getString(StringIds.alert_action)))
        assertTrue(ShellLauncher.opens(shell, AboutFragment::class.java, "/about"))
    }
}
