package com.selbero.azimov.fragments

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part I job 3: a session's live poll from the "/polls" route, opened from its row, voted once (the Vote button goes). */
@RunWith(RobolectricTestRunner::class)
class PollVotingTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val s = HIStandIn

    @Test fun pollOpensAndTakesOneVote() {
        assertTrue(s.loginAndSync())
        // As the session's polls section makes it: the route's fragment with the session key.
        val polls = FragmentReplaceInfo(NavigationRequest("/polls")).fragment!!
        polls.requireArguments().putString("details_session_id", "events:::1")
        val root = s.show(polls).requireView()
        assertTrue(s.texts(root).toString(), s.await { s.find(root, "Which talk next?") != null } && s.tap(root, "Which talk next?"))
        s.click(root, "Kotlin") // a radio button: checked, with no click listener of its own
        assertTrue(s.texts(root).toString(), s.click(root, "Vote"))
        assertTrue(s.texts(root).toString(), s.await { s.find(root, "Vote") == null })
    }
}
