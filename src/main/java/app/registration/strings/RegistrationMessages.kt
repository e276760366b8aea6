/*
 * An interface whose default getters supply the registration UI text, one configuration flag and
 * an error-message table, all read from Settings. Each text property passes a "SEMANTICS_"
 * settings key together with an entry from RegistrationStringKeys to Settings.requireString.
 * Interface properties have no backing fields, so every read asks Settings again, and later
 * settings changes show up on the next access. An implementer can override any property to supply
 * its own value.
 */
package app.registration.strings

import app.action.kind.RegistrationStringKeys
import com.selbero.azimov.Settings
import java.util.LinkedHashMap

interface RegistrationMessages {
    val addSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_success_message",
            RegistrationStringKeys.registration_add_success_message
        )
    val removeSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_remove_success_message",
            RegistrationStringKeys.registration_remove_success_message
        )
    val dropSwapSuccessMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_drop_swap_success_message",
            RegistrationStringKeys.registration_drop_swap_success_message
        )
    val addWaitlistMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_waitlist_message",
            RegistrationStringKeys.registration_add_waitlist_message
        )
    val addWaitlistedMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_add_waitlisted_message",
            RegistrationStringKeys.registration_add_waitlisted_message
        )
    val mandatoryMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_mandatory_message",
            RegistrationStringKeys.registration_mandatory_message
        )
    val failureMessage: String
        get() = Settings.requireString(
            "SEMANTICS_registration_failure_message",
            RegistrationStringKeys.registration_failure_message
        )
    /**
     * Reads a "CONFIG_" key rather than a "SEMANTICS_" key, and passes false as the default to
     * Settings.getBoolean.
     */
    val isLocalRegistrationConflictLock : Boolean
        get() = Settings.getBoolean("CONFIG_local_registration_conflict_lock", false)
    /**
     * Builds a new map on every read, so callers that need it repeatedly should keep the result.
     */
    val errorMessageMapping: Map<String, String>
        get() {
            val jsonNode = Settings.getJSONObject("SEMANTICS_registration_error_message_mapping")

            // Only keys with a non-empty message are kept
            val map = LinkedHashMap<String, String>()
            jsonNode.keys().forEach {
                // Null keys are skipped before optString is called with them.
                if (it != null) {
                    // optString falls back to "" and takeIf drops that, so {"E1":"Seat
                    // taken","E2":""} gives a map holding only "E1" to "Seat taken".
                    jsonNode.optString(it, "").takeIf { message -> message.isNotEmpty() }?.let { message ->
                        map.put(it, message)
                    }
                }
            }
            return map
        }

    val register: String
        get() = Settings.requireString(
            "SEMANTICS_registration_register",
            RegistrationStringKeys.registration_register
        )
    val unregister: String
        get() = Settings.requireString(
            "SEMANTICS_registration_unregister",
            RegistrationStringKeys.registration_unregister
        )
    val waitListed: String
        get() = Settings.requireString(
            "SEMANTICS_registration_wait_listed",
            RegistrationStringKeys.registration_wait_listed
        )
    val waitListAvailable: String
        get() = Settings.requireString(
            "SEMANTICS_registration_wait_list_available",
            RegistrationStringKeys.registration_wait_list_available
        )
    val invited: String
        get() = Settings.requireString(
            "SEMANTICS_registration_invited",
            RegistrationStringKeys.registration_invited
        )
    val mandatory: String
        get() = Settings.requireString(
            "SEMANTICS_registration_mandatory",
            RegistrationStringKeys.registration_mandatory
        )
    val loading: String
        get() = Settings.requireString(
            "SEMANTICS_registration_loading",
            RegistrationStringKeys.registration_loading
        )
}
