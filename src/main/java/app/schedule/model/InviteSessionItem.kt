package app.schedule.model

/** A session the user was invited to (meeting invitation on the agenda). */
interface InviteSessionItem : FilteredSessionItem
