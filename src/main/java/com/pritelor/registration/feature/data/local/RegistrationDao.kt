package com.pritelor.registration.feature.data.local

import com.pritelor.registration.api.RegistrationResult
import app.core.common.model.ObjectIdentifier
import registration.session.Session
import kotlinx.coroutines.flow.Flow

/**
 * Registrations are looked up by ObjectIdentifier but listed and filtered by plain String ids.
 */
interface RegistrationDao {
    suspend fun saveRegistrations(
        registrations: List<RegistrationResult>,
        replaceAll: Boolean
    ): List<RegistrationResult>

    suspend fun saveRegistration(registration: RegistrationResult): RegistrationResult

    suspend fun deleteRegistrations(registrations: List<RegistrationResult>): List<RegistrationResult>

    suspend fun getRegistrationByKey(key: ObjectIdentifier): RegistrationResult?

    suspend fun getRegistrationIds(): List<String>

    suspend fun getEventsForIds(ids: List<String>): List<ObjectIdentifier>

    /**
     * Counts come back as a map from String to Session rather than a number.
     */
    suspend fun countByStatus(type: String, ids: List<String>): Map<String, Session>

    /**
     * Callers collect the outer Flow and then each inner Flow to get results.
     */
    fun observeRegistrations(ids: Set<ObjectIdentifier>): Flow<Flow<RegistrationResult>>
}
