package app.registration.state

import com.pritelor.registration.api.RegistrationResult

/**
 * Where one registration action stands: idle (not loaded), resolved (shows the stored status),
 * pending (sent), a message to show, a conflict to confirm, confirmed (drop the conflicts), or failed.
 */
sealed class RegistrationState {
    object IdleState : RegistrationState()
    object ResolvedState : RegistrationState()
    object PendingState : RegistrationState()
    data class MessageState(val message: String?) : RegistrationState()
    data class ConflictState(val registration: RegistrationResult, val conflicts: List<RegistrationResult>) : RegistrationState()
    data class ConfirmedState(val registration: RegistrationResult) : RegistrationState()
    data class FailureState(val throwable: Throwable?) : RegistrationState()
}
