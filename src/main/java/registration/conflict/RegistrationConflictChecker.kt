/*
 * Finds existing registrations whose sessions overlap in time with a registration that is not yet
 * registered. The candidate's session is looked up in the given map, every other session there is
 * tested for overlap, and overlapping ones with a local result are collected, unless one is
 * mandatory, which aborts with an exception.
 */
package registration.conflict

import app.registration.strings.RegistrationMessages
import app.registration.dialogs.RegistrationSemantics
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationStatus
import registration.session.Session

/**
 * Checks if a new registration conflicts with any currently registered registrations
 */
open class RegistrationConflictChecker(
        private val repository: RegistrationRepository,
        private val config: RegistrationMessages,
        private val semantics: RegistrationSemantics,
) {

    open suspend fun getConflictingRegistrations(
            registration: RegistrationResult,
            registrationsByCategory: Map<String, Session>,
    ): List<RegistrationResult> {
        // Any status other than NotRegistered returns an empty list, as does a candidate with no
        // session in the map.
        if (registration.status != RegistrationStatus.NotRegistered) {
            return emptyList()
        }
        val conflicts = mutableListOf<RegistrationResult>()
        val registrationSession = registrationsByCategory[registration.identifier.id]

        registrationSession?.let {
            // Both comparisons are strict, so back-to-back sessions, one stopping at 10:00 and the
            // next starting at 10:00, are not conflicts.
            registrationsByCategory.values.forEach { session ->
                // Sessions overlap when each one starts before the other one stops
                if (registrationSession.id != session.id
                        && registrationSession.timeStart < session.timeStop
                        && session.timeStart < registrationSession.timeStop) {
                    repository.getLocally(session.id)?.let { result ->
                        if (result.status == RegistrationStatus.Mandatory) {
                            // A mandatory overlap ends the whole check, so the caller gets the
                            // exception instead of a partial list.
                            throw ConflictRegistrationException(semantics.conflictMandatoryAlertMessage)
                        }
                        conflicts.add(result)
                    }
                }
            }
        }
        return conflicts
    }

}
