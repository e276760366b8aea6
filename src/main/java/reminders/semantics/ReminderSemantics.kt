/*
 * Supplies the user-facing reminder texts. DefaultReminderSemantics inserts the argument of each
 * argument-taking method into its template.
 */
package reminders.semantics

interface ReminderSemantics {
    fun getSetSuccessMessage(timeframe: String): String
    fun getPushMessage(sessionName: String): String

    fun getPushTitle(timeframe: String): String
    fun getReminderOffMessage(): String
    fun getReminderRemovedMessage(): String

    fun getReminderOnMessage(): String
    fun getReminderDisabledMessage(): String
}
