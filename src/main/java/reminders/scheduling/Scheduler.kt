/*
 * Arms and disarms reminder alarms for a list of scheduled sessions.
 */
package reminders.scheduling

import app.core.reminders.data.model.reminder.ScheduledReminder

interface Scheduler {
    fun schedule(sessions: List<ScheduledReminder>)
    fun cancel(sessions: List<ScheduledReminder>)
}
