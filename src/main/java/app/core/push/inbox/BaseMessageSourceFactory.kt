package app.core.push.inbox

import app.core.push.inbox.source.MessageSource

/** Makes the inbox's message source. */
abstract class BaseMessageSourceFactory {
    abstract fun createMessageSource(): MessageSource
}
