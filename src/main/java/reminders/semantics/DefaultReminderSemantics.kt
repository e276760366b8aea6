/*
 * Produces reminder texts by looking each one up in Settings under a key prefixed with SEMANTICS_,
 * passing a bundled AppResources value as the default. The success message and push title fill
 * every {:timeframe:} token, and the push message fills every {:session_name:} token. The
 * remaining four methods return the looked-up text unchanged.
 */
package reminders.semantics

import app.reminders.AppResources
import com.selbero.azimov.Settings

class DefaultReminderSemantics : ReminderSemantics {
    override fun getSetSuccessMessage(timeframe: String): String {
        val defaultString =
            AppResources.action_reminder_set_success_message
        val resourceString =
            Settings.requireString("SEMANTICS_action_reminder_set_success_message", defaultString)

        // For example, the template "Set {:timeframe:} minutes before" with timeframe "15" becomes
        // "Set 15 minutes before". A template without the token comes back unchanged.
        return resourceString.replace("{:timeframe:}", timeframe)
    }

    override fun getPushMessage(sessionName: String): String {
        val defaultString =
            AppResources.action_reminder_push_message
        val resourceString =
            Settings.requireString("SEMANTICS_action_reminder_push_message", defaultString)

        return resourceString.replace("{:session_name:}", sessionName)
    }

    override fun getPushTitle(timeframe: String): String {
        val defaultString =
            AppResources.action_reminder_push_title
        val resourceString =
            Settings.requireString("SEMANTICS_action_reminder_push_title", defaultString)

        // ReminderScheduler passes config.minutesBefore here as a bare number, so any unit word
        // has to be in the template.
        return resourceString.replace("{:timeframe:}", timeframe)
    }

    override fun getReminderOffMessage(): String {
        val defaultString =
            AppResources.action_reminder_off
        return Settings.requireString("SEMANTICS_action_reminder_off", defaultString)
    }

    override fun getReminderRemovedMessage(): String {
        val defaultString =
            AppResources.action_reminder_removed_message
        return Settings.requireString("SEMANTICS_action_reminder_removed_message", defaultString)
    }

    override fun getReminderOnMessage(): String {
        val defaultString =
            AppResources.action_reminder_on
        return Settings.requireString("SEMANTICS_action_reminder_on", defaultString)
    }

    override fun getReminderDisabledMessage(): String {
        val defaultString =
            AppResources.action_reminder_disabled
        return Settings.requireString("SEMANTICS_action_reminder_disabled", defaultString)
    }
}
