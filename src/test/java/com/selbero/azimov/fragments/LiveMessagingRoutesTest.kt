package com.selbero.azimov.fragments

import android.view.View
import android.widget.EditText
import android.widget.GridView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.database.CommentDatabase
import com.selbero.azimov.events.PictureUploader
import com.selbero.azimov.model.Message2
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.schedule.FragmentTag
import com.selbero.azimov.services.MessageSyncManager
import com.squareup.otto.Subscribe
import org.robolectric.fakes.RoboMenuItem
import com.selbero.azimov.R
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import java.io.File
import java.net.URI
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.json.JSONObject
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The inbox and a conversation, a session's stream and compose, the message board. */
@RunWith(RobolectricTestRunner::class)
class LiveMessagingRoutesTest {
    companion object { @JvmStatic @get:ClassRule val server = StandInServerRule() }
    @get:Rule val schedule = StandInScheduleRule()
    private val standIn = RouteScreens

    private fun shown(route: String) = standIn.open(route).let { it to standIn.texts(it.requireView()) }

    @Test fun inboxAndConversation() {
        val (inbox, empty) = shown("/direct_messages")
        assertTrue(inbox is DirectMessageThreadsFragment && empty.contains("No messages"))
        val (chat, texts) = shown("/messages?serial=2")
        assertTrue(texts.toString(), chat is DirectMessagesFragment && texts.contains("Send"))
    }

    /** A message sent to attendee 2 is synced and shows with its time (UTC, as stored). */
    @Test fun sentMessageShowsItsTime() {
        assertTrue(standIn.loginAndSync())
        val root = standIn.open("/messages?serial=2").requireView()
        root.findViewById<EditText>(ResourceIds2.message_input).setText("Hello Alan")
        assertTrue(standIn.click(root, "Send"))
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(Date())
        assertTrue(standIn.texts(root).toString(), standIn.await {
            standIn.texts(root).let { it.contains("Hello Alan") && it.any { t -> t.startsWith(today) } } })
    }

    @Test fun sessionStreamAndCompose() {
        val (stream, texts) = shown("/session_live_stream?serial=1")
        // Nobody is logged in: the stream says it is unavailable.
        assertTrue(texts.toString(), stream is StreamMessagesFragment && texts.contains("Stream unavailable"))
        val (compose, buttons) = shown("/session_live_stream_compose?serial=1")
        assertTrue(buttons.toString(), compose is SendMessageFragment && buttons.contains("Post anonymously"))
    }

    /** Signed in: the session's stream tab (as its section makes it) and its composer; a posted message shows with its time, without the empty view. */
    @Test fun signedInStreamShowsAPostedMessage() {
        assertTrue(standIn.loginAndSync())
        val stream = FragmentReplaceInfo(NavigationRequest("/session_live_stream")).fragment!!
        stream.requireArguments().putString("details_session_id", "events:::1")
        val root = standIn.show(stream).requireView()
        assertTrue(standIn.texts(root).toString(), standIn.texts(root).contains("No messages"))
        val compose = standIn.open(NavigationRequest("/session_live_stream_compose").apply { setObjectId("events:::1") }).requireView()
        compose.findViewById<EditText>(ResourceIds2.message_input).setText("Hello stream")
        compose.findViewById<View>(ResourceIds2.send_button).performClick()
        assertTrue(standIn.texts(root).toString(), standIn.await {
            standIn.texts(root).let { it.contains("Hello stream") && it.contains("now") && !it.contains("No date") && !it.contains("No messages") } })
        // A tap on the message opens its thread; a reply typed there shows in it.
        val list = (stream as StreamMessagesFragment).messageList.listView
        list.performItemClick(list.getChildAt(0), 0, 0)
        standIn.idle()
        assertTrue(root.findViewById<View>(ResourceIds2.composeView).isShown)
        root.findViewById<EditText>(ResourceIds2.messageInput).setText("Welcome back")
        root.findViewById<View>(ResourceIds2.sendButton).performClick()
        assertTrue(standIn.texts(root).toString(), standIn.await { standIn.texts(root).containsAll(listOf("Hello stream", "Welcome back")) })
    }

    @Test fun messageBoard() {
        val (board, texts) = shown("/message_board")
        assertTrue(texts.toString(), board is MessageBoardFragment && texts.contains("No messages"))
    }

    /** Signed in: the board's list opens the composer (an empty post refused); a post is listed, its row opens it, three replies on it are sent once each and
     *  shown when it is opened again, and its delete takes it off the stand-in. */
    @Test fun messageBoardPostListOpenDelete() {
        assertTrue(standIn.loginAndSync())
        val opened = mutableListOf<FragmentReplaceInfo>()
        var dialog: FragmentTag? = null
        MainThreadBus.register(object {
            @Subscribe fun on(info: FragmentReplaceInfo) { opened.add(info) }
            @Subscribe fun on(tag: FragmentTag) { dialog = tag }
        })
        val list = standIn.open("/message_board_posts").requireView()
        assertTrue(standIn.click(list, "Post") && standIn.await { opened.size == 1 })
        val compose = standIn.show(opened[0].fragment!!) as PostMessageFragment
        // An empty post is refused with a message that says so.
        compose.onOptionsItemSelected(RoboMenuItem(ResourceIds2.actionPost))
        val shownOn = compose.requireActivity().window.decorView
        val refused = standIn.await { standIn.texts(shownOn).contains("The message is empty.") }
        assertTrue(standIn.texts(shownOn).toString(), refused)
        compose.requireView().findViewById<EditText>(ResourceIds2.messageInput).setText("Hello board")
        compose.onOptionsItemSelected(RoboMenuItem(ResourceIds2.actionPost))
        assertTrue(standIn.await { boardPosts() == listOf("Hello board") })
        val grid = standIn.open("/message_board_posts").requireView().findViewById<GridView>(R.id.messages_grid)
        assertTrue(standIn.await { standIn.texts(grid).contains("Hello board") })
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertTrue(standIn.await { opened.size == 2 })
        val board = standIn.show(opened[1].fragment!!)
        // The post is found: its thread's reply box shows (a post not found shows "not found" without it).
        assertTrue(board is MessageBoardFragment && board.requireView().findViewById<View>(R.id.messageboard_chat_input).isShown)
        // Three replies, each sent once with its own text (each reply saves the whole thread, the earlier replies as stored: synced).
        val replies = listOf("Nice post", "Second reply", "Third reply")
        for (reply in replies) {
            board.requireView().findViewById<EditText>(R.id.messageboard_chat_input).setText(reply)
            board.requireView().findViewById<View>(R.id.messageboard_chat_send_button).performClick()
            assertTrue(standIn.await { CommentDatabase().unsyncedComments.isEmpty() })
        }
        val sent = server.server.posted(URI(ApiEndpoint.psn_messages.url).path).map { JSONObject(it).getJSONArray("messages").getJSONObject(0) }
        assertEquals(replies, sent.filter { it.has("parent_uuid") }.map { it.getString("message") })
        assertTrue(standIn.await { boardPosts(comments = true).sorted() == replies.sorted() })
        grid.performItemClick(grid.getChildAt(0), 0, 0)
        assertTrue(standIn.await { opened.size == 3 })
        // Opened again, its own text shows above the three replies, once each: laid out before the stand-in's answer is let in,
        // as stored (as after a new start offline), then as answered.
        val again = opened[2].fragment!!.also { Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }.requireView()
        val size = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY)
        val thread = { again.measure(size, size); again.layout(0, 0, 800, 800)
            standIn.texts(again).filter { it == "Hello board" || it in replies }.let { it.take(1) + it.drop(1).sorted() } }
        assertEquals(listOf("Hello board") + replies.sorted(), thread())
        standIn.idle()
        assertEquals(listOf("Hello board") + replies.sorted(), thread())
        board.onOptionsItemSelected(RoboMenuItem(13))
        dialog!!.fragmentManager.show(board.parentFragmentManager, dialog!!.tag)
        standIn.idle()
        (dialog!!.fragmentManager.dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(standIn.await { boardPosts().isEmpty() })
        assertTrue(standIn.texts(standIn.open("/message_board_posts").requireView()).none { it == "Hello board" })
    }

    /** A post whose picture the server refuses says so, as a refused post does (it stays unsynced for the next refresh). */
    @Test fun refusedPictureUploadIsShown() {
        server.server.failing.add("/v1/image/upload/")
        try {
            val shownOn = standIn.open("/message_board_posts").requireActivity().window.decorView
            val photo = File.createTempFile("photo", ".png").apply { writeBytes(ByteArray(16)) }
            PictureUploader().setModel(Message2("m-1", null, null, Date(), 0, 0, null, null, "With a photo", null, null, false, listOf(), true, photo.path)).upload()
            assertTrue(standIn.await { standIn.texts(shownOn).contains("Your message could not be posted.") })
        } finally { server.server.failing.clear() }
    }

    /** The board's posts (or its comments) as the stand-in lists them (fetched as the board's list fetches them). */
    private fun boardPosts(comments: Boolean = false): List<String> {
        var held: List<Message2>? = null
        MessageSyncManager.getInstance().fetchMessageList({ held = it }, null, null)
        standIn.await { held != null }
        return held.orEmpty().filter { (it.parentUuid != null) == comments }.map { it.name }
    }
}
