package app.interests.data

import app.component.shortcut.ObjectIdentifier

/** Whether the user marked an object as interesting; Locked and CannotBeInterested can't be changed. */
enum class InterestState { Interested, NotInterested, Locked, CannotBeInterested }

data class InterestRecord(val objectIdentifier: ObjectIdentifier, val state: InterestState)
