/*
 * Shared ObjectType constants for the private_session and invite_session types.
 */
package app.database.cursor

import app.component.shortcut.ObjectType

val privateSession = ObjectType("private_session")
val inviteSession = ObjectType("invite_session")
