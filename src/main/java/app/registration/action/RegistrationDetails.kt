package app.registration.action

import actions.core.ActionKey

/**
 * The registration action of a session (its button and its detail-page section).
 */
object RegistrationDetails {
    val TYPE: ActionKey = object : ActionKey {
        override val name: String = "registration"
    }
}
