/*
 * Fills the shared MessageCenter inbox with two messages, one of them read, shows the fragment
 * that the "/inbox" navigation request resolves to inside a bare activity, and checks each row's
 * title, time label and unread mark. The test then registers itself on MainThreadBus, so that the
 * FragmentReplaceInfo posted by a row click lands in opened. It shows that fragment to check the
 * message text and that the message became read.
 */
package app.inbox.ui

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selbero.azimov.R
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.squareup.otto.Subscribe
import com.urbanairship.messagecenter.Message
import com.urbanairship.messagecenter.MessageCenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

/** Job L4: the inbox at "/inbox" lists the received messages (unread mark, relative time); a row opens "/richpushmessage". */
@RunWith(RobolectricTestRunner::class)
class InboxScreenTest {
    /**
     * Collects each FragmentReplaceInfo posted on the bus once the test registers; the click must
     * produce exactly one.
     */
    private val opened = mutableListOf<FragmentReplaceInfo>()

    @Subscribe fun onNavigation(info: FragmentReplaceInfo) { opened += info }

    /**
     * Adds the fragment to a freshly set-up activity's content view with commitNow, then idles the
     * main looper so posted work runs before the view is returned.
     */
    private fun show(fragment: Fragment): View {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment.requireView()
    }

    @Test fun listsMessagesAndOpensOne() {
        val inbox = MessageCenter.shared().inbox
        // The listing field1 extra is the text the message page later shows; m1 is 5 minutes old,
        // so its row's time reads 5m.
        inbox.addMessage(Message("m1", "Welcome", Bundle().apply { putString("com.urbanairship.listing.field1", "Doors open at 8") },
            Date(System.currentTimeMillis() - 5 * 60_000), null))
        // m2 is 3 hours old and marked read, so its row, expected at position 1, hides the unread
        // mark.
        inbox.addMessage(Message("m2", "Older news", Bundle(), Date(System.currentTimeMillis() - 3 * 3_600_000), null))
        inbox.getMessage("m2").markRead()

        val list = show(FragmentReplaceInfo(NavigationRequest("/inbox")).fragment).findViewById<RecyclerView>(R.id.rv_push_inbox)
        // The inbox is read off the main thread: wait for its rows (up to 20 s on a slow machine).
        for (i in 0 until 400) if (list.adapter!!.itemCount < 2) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        // Measuring and laying out at 1080 × 1920 creates the view holders; without a layout,
        // findViewHolderForAdapterPosition could return null.
        list.measure(1080, 1920); list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Welcome", first.findViewById<TextView>(R.id.tv_message_title).text.toString())
        assertEquals("5m", first.findViewById<TextView>(R.id.tv_message_time).text.toString())
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.iv_message_unread).visibility)
        assertEquals(View.INVISIBLE, list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_message_unread).visibility)

        // Registered before the click so that the navigation the row posts reaches onNavigation;
        // the looper is idled around the click to run the posted work.
        MainThreadBus.register(this)
        shadowOf(Looper.getMainLooper()).idle()
        first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val message = show(opened.single().fragment)
        assertEquals("Doors open at 8", message.findViewById<TextView>(R.id.tv_message_description).text.toString())
        // Opening the message marks m1 read in the shared inbox.
        assertTrue(inbox.getMessage("m1").isRead)
    }
}
