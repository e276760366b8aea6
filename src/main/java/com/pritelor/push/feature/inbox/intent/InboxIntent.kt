package com.pritelor.push.feature.inbox.intent

import app.mvi.intent.MviIntent

/** What the inbox screen asks of its view model. */
sealed class InboxIntent : MviIntent {
    /** Shows the messages and keeps them up to date. */
    object Load : InboxIntent()

    /** Opens the message at [position]; with no position, reloads the list. */
    data class OpenItem(val position: Int?) : InboxIntent()
}
