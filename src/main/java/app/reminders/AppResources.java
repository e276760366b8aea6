/*
 * Exposes the reminder module's string resource ids as static int constants, each taken from the
 * generated R.string class when this class initializes, so callers reach them through one holder.
 * Fields are sorted by name, as in R.
 */
package app.reminders;

/** Ids of the strings the code reads by name. */
public final class AppResources {
    public static final int action_reminder_disabled = R.string.action_reminder_disabled;
    public static final int action_reminder_off = R.string.action_reminder_off;
    public static final int action_reminder_on = R.string.action_reminder_on;
    public static final int action_reminder_push_message = R.string.action_reminder_push_message;
    public static final int action_reminder_push_title = R.string.action_reminder_push_title;
    public static final int action_reminder_removed_message = R.string.action_reminder_removed_message;
    public static final int action_reminder_set_success_message = R.string.action_reminder_set_success_message;
    public static final int app_url_scheme = R.string.app_url_scheme;
}
