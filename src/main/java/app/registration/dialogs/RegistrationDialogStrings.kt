/*
 * Supplies the registration dialog texts, each through a getter that calls Settings.requireString
 * with a fixed key and a string resource; the dropswap group serves a confirmation dialog with
 * confirm and cancel buttons, and the conflict group serves a lock alert and a mandatory alert.
 */
package app.registration.dialogs

import app.common.R
import com.selbero.azimov.Settings

/**
 * [RegistrationSemantics] whose strings are read through [Settings.requireString], each by its
 * settings key together with a default string resource.
 */
class RegistrationDialogStrings : RegistrationSemantics {
    /**
     * There is no backing field, so each read calls Settings.requireString again and the text
     * follows the current settings rather than a value captured at construction.
     */
    override val dropswapConfirmationTitle: String
        get() = Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_title",
            R.string.dropswap_confirmation_title
        )

    override val dropswapConfirmationMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_message",
            R.string.dropswap_confirmation_message
        )

    override val dropswapConfirmButton: String
        get() = Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_confirm_button",
            R.string.dropswap_confirmation_confirm_button
        )

    override val dropswapCancelButton: String
        get() = Settings.requireString(
            "SEMANTICS_registration_dropswap_confirmation_cancel_button",
            R.string.dropswap_confirmation_cancel_button
        )

    /**
     * The conflict keys start with SEMANTIC_local_ rather than SEMANTICS_, so a settings entry
     * meant for them must use this exact spelling.
     */
    override val conflictLockAlertTitle: String
        get() = Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_title",
            R.string.local_registration_conflict_lock_alert_title
        )

    override val conflictLockAlertMessage: String
        get() = Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_message",
            R.string.local_registration_conflict_lock_alert_message
        )

    /**
     * The resource passed here is the shared R.string.ok rather than one specific to the conflict
     * alert.
     */
    override val conflictLockAlertConfirmButton: String
        get() = Settings.requireString(
            "SEMANTIC_local_registration_conflict_lock_alert_confirm_button",
            R.string.ok
        )

    override val conflictMandatoryAlertMessage: String
        get() = Settings.requireString(
            "SEMANTIC_local_registration_conflict_mandatory_alert_message",
            R.string.local_registration_conflict_mandatory_alert_message
        )
}
