package com.pritelor.core.user

/**
 * The logged-in user as the app reads it: attendee serial, profile, linked roles and credentials.
 */
interface UserAccount2 {
    val serial: Long
    val profile: ProfileData?
    val roles: List<RoleNames>
    val credentials: Set<Credential>
}
