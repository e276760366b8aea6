package com.pritelor.registration.api

import app.component.shortcut.ObjectIdentifier

/**
 * The registration state of one object (a session) for the user; a null status is not known yet.
 */
data class RegistrationResult(
    val identifier: ObjectIdentifier,
    val status: RegistrationStatus? = null
) {
    /** The registered session as the action renderer reads it: itself, its type that of its identifier. */
    val registration: RegistrationResult get() = this
    val sessionType: String get() = identifier.objectType.type
}

enum class RegistrationStatus {
    NotRegistered, Registered, WaitListed, WaitListAvailable, Invited, Mandatory, CannotRegister
}

/**
 * Register or unregister the user, or drop one registration for another on conflict.
 */
class ConflictResolution(
    val add: List<RegistrationResult>,
    val remove: List<RegistrationResult>
)
