package app.share.domain.config

/** The link shared for an item: the app's deep link to it (scheme://event/{event}/event?serial={id}). */
open class ShareConfig {
    open fun buildShareUrl(eventName: String, scheme: String, id: String): String =
        "$scheme://event/$eventName/event?serial=$id"
}
