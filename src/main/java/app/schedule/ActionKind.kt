package app.schedule

/** The kinds of link actions of a session. */
enum class ActionKind { URL, TICKET, DOCUMENT, WATCH_LIVE }
