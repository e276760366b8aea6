package com.pritelor.push.feature.inbox.state

import app.mvi.PagedViewState
import com.pritelor.push.feature.inbox.model.InboxItem

/** The inbox screen: its rows, whether they are loading, and the error of the last load. */
data class InboxViewState(
    override val items: List<InboxItem>,
    override val error: Throwable?,
    override val isLoading: Boolean,
    override val position: Int?
) : PagedViewState<InboxItem>

/** What happened on the inbox screen, once. */
sealed class InboxEvent {
    /** The message with [id] was opened. */
    data class MessageOpened(val id: String) : InboxEvent()
}
