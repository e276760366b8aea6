/*
 * Holds fixed ObjectType constants, each made from a lowercase key, for sessions, attendees,
 * venues, entities, their categories, and private and invite sessions.
 */
package app.component.shortcut

object EntityTypes {
    val SESSION: ObjectType = ObjectType("session")
    val ATTENDEE = ObjectType("attendee")
    val VENUE = ObjectType("venue")
    val ENTITY = ObjectType("entity")
    val SESSION_CATEGORY = ObjectType("session_category")
    val ATTENDEE_CATEGORY = ObjectType("attendee_category")
    val VENUE_CATEGORY = ObjectType("venue_category")
    val ENTITY_CATEGORY = ObjectType("entity_category")
    val PRIVATE_SESSION = ObjectType("private_session")
    val INVITE_SESSION = ObjectType("invite_session")
}
