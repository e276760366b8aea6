/*
 * Drives the game feature through GameApi, its route screens and MainThreadBus, with the
 * StandInServerRule server for the class and a StandInScheduleRule schedule for each test. Tests
 * sign in with RouteScreens.login, then either open a route and read its shown texts, or post
 * events on the bus and check the views after RouteScreens.idle. GameApi.getInstance is one shared
 * object, so the test that changes its private noPermission flag sets it back before finishing.
 */
package com.selbero.azimov.game

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import com.selbero.azimov.R
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.EbApiRequest
import com.selbero.azimov.services.SyncPrefs
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.util.Locale

/** The game's tabs from the server, a typed code scoring points, the leaderboard, the rules. */
@RunWith(RobolectricTestRunner::class)
class GameScreensTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    /**
     * The schedule rule runs for each test, while the server above lives for the whole class.
     */
    @get:Rule val schedule = StandInScheduleRule()

    /**
     * Depth-first search for the first EditText under v; firstNotNullOfOrNull stops at the first
     * child subtree that yields one, and a view that is neither type gives null.
     */
    private fun editText(v: View): EditText? = v as? EditText
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { editText(g.getChildAt(it)) } }

    /** A game role with a space goes to the server as it is, encoded once. */
    @Test fun gameRoleSentAsIs() {
        assertEquals(true, RouteScreens.login())
        SyncPrefs.setGameRole(ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().userKey ?: "", "Game Master")
        // getQueryParameter decodes once, so getting back the text with its plain space shows it
        // was encoded once; a double-encoded space would come back as %20.
        assertEquals("Game Master", EbApiRequest.create(ApiEndpoint.action_get_rank).withRole().buildUri().getQueryParameter("role"))
    }

    @Test fun tabsTypedCodeLeaderboardAndRules() {
        // Stays null until the callback runs.
        var result: Pair<Boolean?, String?>? = null
        val unknown = hashMapOf<String, Any>("code" to "NOPE")
        GameApi.getInstance().sendActionWithCallback(AnalyticsEvent.CODE, unknown) { s, m -> result = s to m }
        // The callback does run while signed out, with both values null, since the assertion
        // compares against that pair rather than a null result.
        assertEquals(null to null, result) // nobody signed in: nothing is sent
        assertEquals(true, RouteScreens.login())
        val game = RouteScreens.open("/game")
        val tabs = listOf("ACTIONS", "MY NETWORK", "MY CODE") // the server's tab labels, in capitals
        // Tabs arrive from the server asynchronously, so await polls; shown texts are upper-cased
        // before the containment check.
        assertTrue(RouteScreens.await { RouteScreens.texts(game.requireView()).map { it.uppercase() }.containsAll(tabs) })
        BarcodeDialogHelper().showCodeEntryDialog(game.requireContext()) // the game's manual entry
        RouteScreens.idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The dialog's text field is found by walking the decor view from the root.
        editText(dialog.window!!.decorView)!!.setText(StandInServer.EVENT_CODE)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The message is the current score, shown if the wait times out; the event code must bring
        // the score to exactly 10.
        assertTrue("" + GameApi.getInstance().stats.score, RouteScreens.await { GameApi.getInstance().stats.score == 10 })
        // Cleared so the await below can tell when this second callback has arrived.
        result = null
        GameApi.getInstance().sendActionWithCallback(AnalyticsEvent.CODE, unknown) { s, m -> result = s to m }
        assertTrue(RouteScreens.await { result != null })
        // Signed in, an unknown code comes back as false with the message Unknown code.
        assertEquals(false to "Unknown code", result)
        val board = RouteScreens.open("/leaderboard")
        // The 10 points here are those scored earlier in this same method.
        assertTrue(RouteScreens.await { RouteScreens.texts(board.requireView()).any { it.contains("10") } })
        // The rules page is read without awaiting, so the 10 must already be shown when open
        // returns.
        assertTrue(RouteScreens.texts(RouteScreens.open("/game_rules").requireView()).contains("10"))
    }

    @Test fun actionsWithAnIScoreUnderATurkishLocale() { // runs after tabsTypedCodeLeaderboardAndRules (JUnit's name-hash order)
        assertEquals(true, RouteScreens.login())
        val locale = Locale.getDefault()
        // Under Turkish rules 'i' upper-cases to a dotted capital, so this checks the SHARE_EMAIL
        // action still scores when case conversion follows the default locale.
        Locale.setDefault(Locale("tr", "TR"))
        try {
            var result: Pair<Boolean?, String?>? = null
            GameApi.getInstance().sendActionWithCallback(AnalyticsEvent.SHARE_EMAIL, hashMapOf()) { s, m -> result = s to m }
            assertTrue(RouteScreens.await { result != null })
            assertEquals(true to "Points added", result)
        } finally {
            // Restored in finally so a failed assertion does not leave the JVM-wide default locale
            // Turkish for later tests.
            Locale.setDefault(locale)
        }
    }

    @Test fun leaderboardShownAgainTakesLaterUpdates() {
        val board = RouteScreens.open("/leaderboard")
        board.parentFragmentManager.beginTransaction().detach(board).commitNow() // its view destroyed, as on the back stack
        // Re-attaching builds a new view; the event posted next must reach that view, not the
        // destroyed one.
        board.parentFragmentManager.beginTransaction().attach(board).commitNow()
        RouteScreens.idle()
        MainThreadBus.post(LeaderboardUpdatedEvent(arrayListOf(LeaderboardEntry(JSONObject().put("rank", 1).put("name", "Ada Lovelace").put("points", 42)))))
        RouteScreens.idle()
        assertTrue(RouteScreens.texts(board.requireView()).contains("Ada Lovelace"))
    }

    @Test fun tabsArrivingWhileThePlayerMayNotPlayKeepTheNotice() {
        // The field is private, so reflection opens it; setBoolean needs it to be a primitive
        // boolean.
        val denied = GameApi::class.java.getDeclaredField("noPermission").apply { isAccessible = true }
        denied.setBoolean(GameApi.getInstance(), true) // the server's last answer: this player may not play
        val game = RouteScreens.open("/game")
        MainThreadBus.post(GameTabsEvent(arrayListOf())) // tabs from a later refresh
        // Set back so later tests on the shared GameApi start with the flag cleared.
        denied.setBoolean(GameApi.getInstance(), false)
        RouteScreens.idle()
        assertTrue(RouteScreens.texts(game.requireView()).contains(game.getString(R.string.game_no_permission)))
    }

    @Test fun codeTabShowsTheQrOnceACodeArrives() {
        val tab = JSONObject().put("key", "my_code").put("label", "My code")
        // Parsing tab's string gives the fragment its own empty-code copy, separate from tab,
        // which is later given a code with put.
        val code = RouteScreens.show(MyCodeTab(JSONObject(tab.toString()).put("code", "")).createFragment())
        val image = code.requireView().findViewById<View>(R.id.my_code_image)
        assertEquals(View.GONE, image.visibility) // no code, no QR
        // An event for the same tab key now carries a code, which the shown fragment must take
        // from the bus.
        MainThreadBus.post(GameTabEvent(MyCodeTab(tab.put("code", "ABC123"))))
        RouteScreens.idle()
        assertEquals(View.VISIBLE, image.visibility)
    }

    @Test fun networkTabWithoutAttendeesShowsItsNotice() {
        val network = RouteScreens.show(MyNetworkTab(JSONObject().put("key", "my_network").put("label", "My network")).createFragment())
        // GridView.count is its adapter's item count, so zero means no attendee cells.
        assertEquals(0, network.requireView().findViewById<GridView>(R.id.my_network_grid).count)
        // isShown is true only when the view and every ancestor are visible and attached.
        assertTrue(network.requireView().findViewById<View>(R.id.my_network_empty).isShown)
    }
}
