/*
 * Declares the suspend and Flow storage contract for registration results: batch or single writes,
 * correction of a list, lookup by identifier, registered ids, private invite session objects, and
 * sessions looked up by serial.
 */
package com.pritelor.registration.feature.data.local

import com.pritelor.registration.api.RegistrationResult
import app.component.shortcut.ObjectIdentifier
import registration.session.Session
import kotlinx.coroutines.flow.Flow

interface RegistrationDao {
    suspend fun set(
        registrations: List<RegistrationResult>,
        replaceAll: Boolean
    ): List<RegistrationResult>

    suspend fun set(registration: RegistrationResult): RegistrationResult

    suspend fun getCorrectedRegistrations(registrations: List<RegistrationResult>): List<RegistrationResult>

    suspend fun get(key: ObjectIdentifier): RegistrationResult?

    suspend fun getRegisteredIds(): List<String>

    suspend fun getPrivateInviteSessionObjects(ids: List<String>): List<ObjectIdentifier>

    suspend fun getSessions(eventSerial: String, serials: List<String>): Map<String, Session>

    /**
     * The id set may be null, and the result is a flow whose items are themselves flows of
     * results.
     */
    fun get(ids: Set<ObjectIdentifier>?): Flow<Flow<RegistrationResult>>
}
