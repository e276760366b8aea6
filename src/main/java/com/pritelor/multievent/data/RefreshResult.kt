package com.pritelor.multievent.data

/** The outcome of an event catalog refresh. */
sealed class RefreshResult {
    /** isEmpty: the server returned no events. */
    data class Success(val isEmpty: Boolean) : RefreshResult()
    data class Failure(val error: Throwable) : RefreshResult()
}
