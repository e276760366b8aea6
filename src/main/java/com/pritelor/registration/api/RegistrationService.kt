package com.pritelor.registration.api

/**
 * The server side of registrations.
 */
interface RegistrationService {

    /**
     * Sends the wanted state of one registration and returns the state the server keeps.
     */
    suspend fun submit(registration: RegistrationResult): RegistrationResult

    suspend fun resolveConflicts(conflictResolution: ConflictResolution): List<RegistrationResult>

    suspend fun fetchRegistrations(): List<RegistrationResult>

    fun statuses(): Set<Status>

    /**
     * Traits of the service: Authenticated (needs a logged-in user), ActiveOnly (returns only the
     * active registrations, so a fetch replaces the stored ones).
     */
    enum class Status { Authenticated, ActiveOnly }
}
