package app.core.push.inbox.source.data

import app.core.push.inbox.source.model.Message
import io.reactivex.Flowable

/** Where the inbox's messages come from: the current list and unread count, then each change. */
interface InboxSource {
    val messages: Flowable<List<Message>>
    val unreadCount: Flowable<Int>
}
