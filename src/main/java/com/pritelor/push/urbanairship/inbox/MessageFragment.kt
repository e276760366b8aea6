/*
 * Shows one Message Center message, picked by the message_id parameter of the navigation uri in
 * the fragment arguments, then marks it read.
 */
package com.pritelor.push.urbanairship.inbox

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selbero.azimov.R
import com.selbero.azimov.events.NavigationRequest
import com.urbanairship.messagecenter.MessageCenter
import java.text.DateFormat

/**
 * The "/richpushmessage" screen: the inbox message named by the request's message id (title, sent
 * time, listing text), marked read once shown.
 */
open class MessageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.rich_push_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments, uri or parameter give a null id.
        val id = arguments?.getParcelable<Uri>("navigation")?.let { NavigationRequest(it).getParam("message_id") }
        // With no id or no such message, the layout stays unfilled and nothing is marked read.
        val message = id?.let { MessageCenter.shared().inbox.getMessage(it) } ?: return
        view.findViewById<TextView>(R.id.tv_message_title).text = message.title
        // The sent time uses the device's default date-time format.
        view.findViewById<TextView>(R.id.tv_message_time).text = DateFormat.getDateTimeInstance().format(message.sentDate)
        // The description comes from the listing field1 extra and may be null.
        view.findViewById<TextView>(R.id.tv_message_description).text =
            message.extras.getString("com.urbanairship.listing.field1")
        // The message is marked read only after its views are filled.
        message.markRead()
    }
}
