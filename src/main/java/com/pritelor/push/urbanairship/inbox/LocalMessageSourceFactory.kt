package com.pritelor.push.urbanairship.inbox

import app.core.push.inbox.BaseMessageSourceFactory
import app.core.push.inbox.source.InboxMessageSource
import app.core.push.inbox.source.MessageSource
import com.pritelor.push.urbanairship.inbox.local.LocalMessageSource

/**
 * Simple factory that creates an inbox source without a service.
 */
open class LocalMessageSourceFactory : BaseMessageSourceFactory() {

    /**
     * Creates a local message source factory (without a user API service).
     */
    override fun createMessageSource(): MessageSource {
        // Each call builds a new LocalMessageSource, and that constructor registers another inbox
        // listener and starts a load.
        return InboxMessageSource(LocalMessageSource())
    }
}
