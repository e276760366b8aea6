/*
 * Exposes the registration strings' resource ids as int constants under fixed names, each taken
 * from the app's generated R.string class. If a string resource is missing or renamed, this class
 * fails to compile.
 */
package app.action.kind;

import com.selbero.azimov.R;

/** Ids of the strings the code reads by name. */
public final class RegistrationStringKeys {
    /**
     * Each constant copies the R.string field of the same name, so callers need only this class to
     * reach the ids.
     */
    public static final int registration_add_success_message = R.string.registration_add_success_message;
    public static final int registration_add_waitlist_message = R.string.registration_add_waitlist_message;
    public static final int registration_add_waitlisted_message = R.string.registration_add_waitlisted_message;
    public static final int registration_drop_swap_success_message = R.string.registration_drop_swap_success_message;
    public static final int registration_failure_message = R.string.registration_failure_message;
    public static final int registration_invited = R.string.registration_invited;
    public static final int registration_loading = R.string.registration_loading;
    public static final int registration_mandatory = R.string.registration_mandatory;
    public static final int registration_mandatory_message = R.string.registration_mandatory_message;
    public static final int registration_register = R.string.registration_register;
    public static final int registration_remove_success_message = R.string.registration_remove_success_message;
    public static final int registration_unregister = R.string.registration_unregister;
    public static final int registration_wait_list_available = R.string.registration_wait_list_available;
    public static final int registration_wait_listed = R.string.registration_wait_listed;
}
