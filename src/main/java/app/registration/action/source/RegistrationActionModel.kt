package app.registration.action.source

import actions.core.ActionItem
import actions.core.ActionKey
import app.component.shortcut.ObjectIdentifier
import app.registration.action.RegistrationDetails
import app.registration.state.RegistrationState
import com.pritelor.registration.api.RegistrationResult

/**
 * The registration of one session together with the state of the action on it.
 */
data class RegistrationActionModel(
    val registration: RegistrationResult,
    val state: RegistrationState
) : ActionItem {
    override val objectIdentifier: ObjectIdentifier get() = registration.identifier
    override val key: ActionKey get() = RegistrationDetails.TYPE
    /** The registration under the name the action renderer reads. */
    val result: RegistrationResult get() = registration
}
