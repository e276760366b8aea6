package com.app.share.feature.semantics

/** The shared text: the subject and the event line joined by " - ", then the divider (the link) on its own line. */
open class ShareSemantics {
    open fun buildText(subject: String, url: String, divider: String): String =
        listOf(subject, url).filter { it.isNotEmpty() }.joinToString(" - ") + "\n" + divider
}
