/*
 * Declares the suspend and Flow storage contract for reminder state: setting and clearing
 * reminders, reading one by key, listing scheduled ids and their sessions, and observing changes
 * for given identifiers.
 */
package com.pritelor.reminders.feature.data.local

import app.component.shortcut.ObjectIdentifier
import app.core.reminders.data.model.reminder.ReminderState
import app.core.reminders.data.model.reminder.ScheduledReminder
import kotlinx.coroutines.flow.Flow

interface ReminderDao {

    suspend fun setReminder(reminderState: ReminderState): ReminderState

    suspend fun clearReminder(id: Int): Int?

    suspend fun getReminder(key: ObjectIdentifier): ReminderState

    suspend fun getSessions(ids: List<String>): List<ScheduledReminder>

    suspend fun getScheduledReminderIds(): List<String>

    fun observeReminders(ids: List<ObjectIdentifier>): Flow<ReminderState>
}
