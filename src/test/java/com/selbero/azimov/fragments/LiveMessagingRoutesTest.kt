package com.selbero.azimov.fragments

import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Part I jobs 1, 2 and 4: the inbox and a conversation, a session's stream and compose, the message board. */
@RunWith(RobolectricTestRunner::class)
class LiveMessagingRoutesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val standIn = HIStandIn

    private fun shown(route: String) = standIn.open(route).let { it to standIn.texts(it.requireView()) }

    @Test fun inboxAndConversation() {
        val (inbox, empty) = shown("/direct_messages")
        assertTrue(inbox is DirectMessageThreadsFragment && empty.contains("No messages"))
        val (chat, texts) = shown("/messages?serial=2")
        assertTrue(texts.toString(), chat is DirectMessagesFragment && texts.contains("Send"))
    }

    @Test fun sessionStreamAndCompose() {
        val (stream, texts) = shown("/session_live_stream?serial=1")
        // Nobody is logged in: the stream says it is unavailable.
        assertTrue(texts.toString(), stream is StreamMessagesFragment && texts.contains("Stream unavailable"))
        val (compose, buttons) = shown("/session_live_stream_compose?serial=1")
        assertTrue(buttons.toString(), compose is SendMessageFragment && buttons.contains("Post anonymously"))
    }

    @Test fun messageBoard() {
        val (board, texts) = shown("/message_board")
        assertTrue(texts.toString(), board is MessageBoardFragment && texts.contains("No messages"))
    }
}
