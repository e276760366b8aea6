package app.core.push.inbox.source

import app.core.push.inbox.source.data.InboxSource
import app.core.push.inbox.source.model.Message
import io.reactivex.Flowable

/** The messages the inbox screen shows. */
interface MessageSource {
    val messages: Flowable<List<Message>>
    val unreadCount: Flowable<Int>
}

/** The messages of an [InboxSource], without the deleted and expired ones. */
open class InboxMessageSource(private val source: InboxSource) : MessageSource {
    override val messages: Flowable<List<Message>>
        get() = source.messages.map { list ->
            list.filter { !it.isDeleted && (it.expirationDateMS ?: Long.MAX_VALUE) > System.currentTimeMillis() }
        }

    override val unreadCount: Flowable<Int> get() = source.unreadCount
}
