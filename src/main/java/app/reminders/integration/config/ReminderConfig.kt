package app.reminders.integration.config

import app.config.SettingsKt
import com.selbero.azimov.Settings

/** How long before a session its reminder fires, and whether reminders are on. */
interface ReminderConfig {
    /** Minutes between the alarm and the session's start. */
    val minutesBefore: Int
    /** Once this many minutes before the start have been reached, no reminder can be set. */
    val leadMinutes: Long
    val isEnabled: Boolean
}

/** Reads the reminder settings ("CONFIG_reminder_minutes_before", default 15). */
open class DefaultReminderConfig : ReminderConfig {
    override val minutesBefore: Int get() = Settings.getInt("CONFIG_reminder_minutes_before", 15)
    override val leadMinutes: Long get() = minutesBefore.toLong()
    override val isEnabled: Boolean get() = SettingsKt.isRemindersEnabled()
}
