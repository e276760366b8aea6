package app.core.reminders.data.model.reminder

import app.component.shortcut.ObjectIdentifier
import java.time.ZonedDateTime

/** A reminder's state as stored (by name) in the reminders table. */
enum class ReminderStatus { ReminderOn, ReminderOff, ReminderDisabled }

/** The reminder state of one object; a null status is written nowhere. */
data class ReminderState(val identifier: ObjectIdentifier, val status: ReminderStatus?)

/** A session to remind of: its serial, its name and its start (UTC). */
data class ScheduledReminder(val serial: String, val title: String, val startTime: ZonedDateTime)
