package com.pritelor.registration.api

import app.component.shortcut.ObjectIdentifier

/**
 * The registration state of one object (a session) for the user; a null status is not known yet.
 */
data class RegistrationResult(
    val identifier: ObjectIdentifier,
    val status: RegistrationStatus? = null
)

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
