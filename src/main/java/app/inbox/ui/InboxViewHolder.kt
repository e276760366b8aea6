package app.inbox.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.mvi.view.MviViewHolder
import com.pritelor.push.feature.inbox.model.InboxItem
import app.ui.resources.ResourceIdSource
import com.selbero.azimov.R
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest

open class InboxViewHolder(
    itemView: View,
    protected open val sentTimeFormatter: TimeFormatter,
    protected open val theme: ResourceIdSource
) : MviViewHolder<InboxItem>(itemView) {

    protected open val unreadIcon: ImageView = itemView.findViewById(R.id.iv_message_unread)
    protected open val titleView: TextView = itemView.findViewById(R.id.tv_message_title)
    protected open val timeView: TextView = itemView.findViewById(R.id.tv_message_time)
    protected open val descriptionView: TextView = itemView.findViewById(R.id.tv_message_description)

    override fun bind(item: InboxItem) {
        // INVISIBLE keeps the icon's space, so read and unread rows stay aligned.
        unreadIcon.visibility = if (item.isRead) View.INVISIBLE else View.VISIBLE
        unreadIcon.setColorFilter(theme.resourceId)

        titleView.text = item.title
        descriptionView.text = item.description
        // The relative time is computed at bind time and stays as is until the row is bound again.
        sentTimeFormatter.format(item.sentTime, System.currentTimeMillis()).apply {
            timeView.text = text
            timeView.contentDescription = contentDescription
        }

        // The listener is replaced on each bind, so a recycled view opens its current item's
        // message.
        itemView.setOnClickListener {
            ActionDispatcher.post(NavigationRequest("/richpushmessage").apply {
                setMessageId(item.id)
            })
        }
    }
}
