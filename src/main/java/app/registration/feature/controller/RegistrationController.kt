/*
 * Decides the next RegistrationActionModel for a tap on a session's registration from the action's
 * state and the stored status. A shown message or failure settles to ResolvedState, and a false
 * attendeeCheck gives an authentication failure. A confirmed conflict is settled by a drop/swap,
 * and anything else toggles the status. A move to Registered first looks for overlapping
 * registered sessions, which either blocks with the lock alert or returns a ConflictState for
 * confirmation. Exceptions thrown on the way become a FailureState instead of leaving handle.
 */
package app.registration.feature.controller

import app.registration.action.source.RegistrationActionModel
import app.registration.dialogs.RegistrationSemantics
import app.registration.state.RegistrationState
import app.registration.strings.RegistrationMessages
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.pritelor.registration.api.ConflictResolution
import com.pritelor.registration.api.RegistrationResult
import com.pritelor.registration.api.RegistrationStatus
import registration.conflict.RegistrationConflictChecker
import registration.conflict.RegistrationRepository

/**
 * Runs a tap on a session's registration button: register (or join the wait list), unregister,
 * or, after the user confirmed a conflict, drop the conflicting sessions for this one.
 */
open class RegistrationController(
    private val persistenceBridge: RegistrationRepository,
    private val attendeeCheck: () -> Boolean,
    private val rules: RegistrationConflictChecker,
    private val textProvider: RegistrationMessages,
    private val repository: RegistrationSemantics
) {

    /**
     * The order matters: message and failure states are settled before the attendee check, so
     * dismissing a failure does not lead straight into another authentication failure.
     */
    open suspend fun handle(action: RegistrationActionModel): RegistrationActionModel = try {
        val state = action.state
        if (state is RegistrationState.MessageState || state is RegistrationState.FailureState) {
            // The take-over hands a shown message or failure back: settle on the stored status.
            action.copy(state = RegistrationState.ResolvedState)
        } else if (!attendeeCheck()) {
            action.copy(state = RegistrationState.FailureState(AuthenticationRegistrationException(action.registration)))
        } else if (state is RegistrationState.ConfirmedState) {
            // Conflicts are computed again at confirmation time, so the sessions dropped are those
            // overlapping now, not necessarily the ones carried in the earlier ConflictState.
            val conflicts = conflictsOf(state.registration)
            val wanted = state.registration.copy(status = RegistrationStatus.Registered)
            persistenceBridge.setResolveConflicts(ConflictResolution(listOf(wanted), conflicts))
            // The stored copy is preferred after the swap; without one, the wanted Registered
            // result is shown.
            val saved = persistenceBridge.getLocally(wanted.identifier.id) ?: wanted
            RegistrationActionModel(saved, RegistrationState.MessageState(textProvider.dropSwapSuccessMessage))
        } else {
            toggle(action)
        }
    } catch (e: Exception) {
        action.copy(state = RegistrationState.FailureState(e))
    }

    private suspend fun toggle(action: RegistrationActionModel): RegistrationActionModel {
        val current = action.registration
        // For example, Registered or WaitListed goes to NotRegistered, WaitListAvailable to
        // WaitListed, and Invited to Registered. Mandatory only shows its message, and
        // CannotRegister or a null status changes nothing.
        val wanted = when (current.status) {
            RegistrationStatus.Mandatory -> return action.copy(state = RegistrationState.MessageState(textProvider.mandatoryMessage))
            RegistrationStatus.CannotRegister, null -> return action.copy(state = RegistrationState.ResolvedState)
            RegistrationStatus.Registered, RegistrationStatus.WaitListed -> RegistrationStatus.NotRegistered
            RegistrationStatus.WaitListAvailable -> RegistrationStatus.WaitListed
            RegistrationStatus.NotRegistered, RegistrationStatus.Invited -> RegistrationStatus.Registered
        }
        // Only a move to Registered is checked for conflicts; joining a wait list and
        // unregistering go straight to set.
        if (wanted == RegistrationStatus.Registered) {
            val conflicts = conflictsOf(current.copy(status = RegistrationStatus.NotRegistered))
            if (conflicts.isNotEmpty()) {
                // With the lock on, handle catches this exception and returns a FailureState
                // carrying the lock alert text. Otherwise ConflictState hands the conflicts back,
                // expecting a ConfirmedState later.
                if (textProvider.isLocalRegistrationConflictLock) {
                    throw ConflictRegistrationException(repository.conflictLockAlertMessage)
                }
                return action.copy(state = RegistrationState.ConflictState(current, conflicts))
            }
        }
        // The message follows the status that set returns, not the one asked for: asking for
        // Registered but getting WaitListed shows the wait-listed message.
        val saved = persistenceBridge.set(current.copy(status = wanted))
        val message = when (saved.status) {
            RegistrationStatus.Registered -> textProvider.addSuccessMessage
            RegistrationStatus.WaitListed -> textProvider.addWaitlistedMessage
            RegistrationStatus.WaitListAvailable -> textProvider.addWaitlistMessage
            RegistrationStatus.NotRegistered -> textProvider.removeSuccessMessage
            else -> textProvider.failureMessage
        }
        return RegistrationActionModel(saved, RegistrationState.MessageState(message))
    }

    /**
     * The registered sessions whose time overlaps the given one.
     */
    private suspend fun conflictsOf(registration: RegistrationResult): List<RegistrationResult> {
        // Candidates come from the repository's sessions for this session's id and the currently
        // registered ids; the checker decides which of them overlap.
        val sessions = persistenceBridge.getSessions(registration.identifier.id, persistenceBridge.getRegistrationIds())
        return rules.getConflictingRegistrations(registration.copy(status = RegistrationStatus.NotRegistered), sessions)
    }
}
