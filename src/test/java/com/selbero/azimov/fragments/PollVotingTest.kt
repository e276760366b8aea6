package com.selbero.azimov.fragments

import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.model.userdata.Poll
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.services.SessionLiveService
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** A session's live poll from the "/polls" route, opened from its row, voted once, the count refreshed by the poll sync. */
@RunWith(RobolectricTestRunner::class)
class PollVotingTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val s = RouteScreens

    @Before fun noVotes() {
        server.server.pollAnswers.clear()
        server.server.failing.clear()
        Poll.queryPendingAnswers("").close() // makes the polls table; the user DB (a singleton) outlives a test
        DatabaseHolder.getInstance().database.delete("polls", null, null)
    }

    /** As the session's polls section makes it: the route's fragment with the session key; the poll opened from its row. */
    private fun openPoll(): View {
        assertTrue(s.loginAndSync())
        val polls = FragmentReplaceInfo(NavigationRequest("/polls")).fragment!!
        polls.requireArguments().putString("details_session_id", "events:::1")
        val root = s.show(polls).requireView()
        assertTrue(s.texts(root).toString(), s.await { s.find(root, "Which talk next?") != null } && s.tap(root, "Which talk next?"))
        return root
    }

    private fun shows(root: View, count: String) = s.await { s.texts(root).any { it.startsWith("$count –") } }

    @Test fun pollOpensAndTakesOneVote() {
        val root = openPoll()
        s.click(root, "Kotlin") // a radio button: checked, with no click listener of its own
        assertTrue(s.texts(root).toString(), s.click(root, "Vote"))
        assertTrue(s.texts(root).toString(), shows(root, "1 vote") && s.find(root, "Vote") == null)
        assertTrue("the voted option shows checked", (s.find(root, "Kotlin") as CompoundButton).isChecked)
        // The poll closes at the session's end (the sync's ISO time), 2030-05-01 10:00 UTC.
        assertTrue(s.texts(root).toString(), s.texts(root).any { it.startsWith("1 vote – Closes May 01") })
    }

    /** Recreated (a rotation) with the list shown and no poll open: back is not taken by a poll, so it leaves the screen. */
    @Test fun listRecreatedWithNoPollOpen() {
        assertTrue(s.loginAndSync())
        val polls = FragmentReplaceInfo(NavigationRequest("/polls")).fragment!!
        polls.requireArguments().putString("details_session_id", "events:::1")
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val root = s.showIn(activity.get(), polls).requireView()
        assertTrue(s.texts(root).toString(), s.await { s.find(root, "Which talk next?") != null })
        activity.recreate()
        s.idle()
        val restored = activity.get().supportFragmentManager.findFragmentById(android.R.id.content) as PollListFragment
        assertFalse(restored.onBackPressed())
    }

    @Test fun voteKeptWhenTheSyncFails() {
        val root = openPoll()
        server.server.failing.add("/v1/poll/sync/")
        s.click(root, "Kotlin")
        assertTrue(s.click(root, "Vote"))
        var synced: Boolean? = null
        SessionLiveService.getInstance().syncPollAnswers(root.context, "events:::1") { synced = it }
        assertTrue(s.texts(root).toString(), s.await { synced == false } && shows(root, "0 votes"))
        server.server.failing.clear()
        SessionLiveService.getInstance().syncPollAnswers(root.context, "events:::1", null) // the next sync sends the kept answer
        assertTrue(s.texts(root).toString(), shows(root, "1 vote"))
    }
}
