package app.core.push.inbox.source.model

import java.util.Date

/** A message of the push inbox. */
interface Message {
    val id: String
    val title: String
    /** The listing text shown under the title; null when the message has none. */
    val description: String?
    val sentDate: Date
    val isRead: Boolean
    val isDeleted: Boolean
    /** Epoch milliseconds after which the message is gone; null when it never expires. */
    val expirationDateMS: Long?
}

data class MessageData(
    override val id: String,
    override val title: String,
    override val description: String?,
    override val sentDate: Date,
    override val isRead: Boolean,
    override val isDeleted: Boolean,
    override val expirationDateMS: Long?
) : Message
