package app.agenda.schedule

import app.component.shortcut.ObjectType

// Object types of the items shown on the agenda
object ItemTypes {

val session = ObjectType("session")

val sessionCategory = ObjectType("session_category")

val venueCategory = ObjectType("venue_category")

val agendaGap = ObjectType("agenda_gap")

val privateSession = ObjectType("private_session")

val inviteSession = ObjectType("invite_session")
}
