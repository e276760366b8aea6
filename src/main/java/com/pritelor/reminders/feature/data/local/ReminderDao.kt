package com.pritelor.reminders.feature.data.local

import app.core.common.model.ObjectIdentifier
import app.core.reminders.feature.data.model.ReminderState
import app.core.reminders.feature.data.model.ScheduledReminder
import kotlinx.coroutines.flow.Flow

interface ReminderDao {

    suspend fun saveReminder(reminder: ReminderState): ReminderState?

    suspend fun deleteReminderById(id: Int): Int

    suspend fun getReminderByKey(key: ObjectIdentifier): ReminderState?

    suspend fun getRemindersByIds(ids: List<String>): List<ScheduledReminder>

    suspend fun getReminderIds(): List<String>

    /**
     * States can be null, so collectors must handle null.
     */
    fun observeReminders(eventIdentifiers: List<ObjectIdentifier>): Flow<ReminderState?>
}
