/*
 * Supplies the login module's display texts as companion getters. Each getter calls
 * Settings.requireString on every access, with a fixed key and a StringIds entry as the second
 * argument, so nothing is cached in this class.
 */
package login.config

import com.selbero.azimov.Settings
import com.selbero.azimov.StringIds

/**
 * Semantic configuration for login module
 * Texts come from Settings, with string resources as defaults
 */
class LoginSemantics {

    /**
     * Companion properties are read as LoginSemantics.headerTitle and so on, with no
     * LoginSemantics instance needed.
     */
    companion object {
        // Header and UI
        val headerTitle: String
            get() = Settings.requireString(
                "SEMANTICS_login_header_title",
                StringIds.eventName
            )

        // Toast messages
        val toastEmailResent: String
            get() = Settings.requireString(
                "SEMANTICS_login_toast_email_successfully_sent",
                StringIds.emailSuccessfullyResent
            )
        val toastEmailSent: String
            get() = Settings.requireString(
                "SEMANTICS_login_toast_email_successfully_sent",
                StringIds.emailSuccessfullySent
            )

        // Error messages
        val emptyEmailError: String
            get() = Settings.requireString(
                "SEMANTICS_login_validation_empty_email",
                StringIds.emptyEmail
            )

        /**
         * Empty email, password and username each have their own key, so each message can be
         * configured separately.
         */
        val emptyPasswordError: String
            get() = Settings.requireString(
                "SEMANTICS_login_validation_empty_password",
                StringIds.emptyPassword
            )

        val emptyUsernameError: String
            get() = Settings.requireString(
                "SEMANTICS_login_validation_empty_username",
                StringIds.emptyUsername
            )

        val invalidEmailError: String
            get() = Settings.requireString(
                "SEMANTICS_login_validation_invalid_email",
                StringIds.invalidEmail
            )
    }
}
