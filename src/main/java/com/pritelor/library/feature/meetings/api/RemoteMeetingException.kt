package com.pritelor.library.feature.meetings.api

/** A fetch of meetings from the server that failed; the stored meetings stay as they are. */
class RemoteMeetingException(message: String?, cause: Throwable? = null) : Exception(message, cause)
