/*
 * Runs as background work to register alarms again for stored reminders: it loads the ids of
 * scheduled reminders from the local data source, fetches their sessions and hands them to the
 * component's alarm scheduler.
 */
package com.pritelor.reminders.feature.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.reminders.ReminderComponent
import app.component.shortcut.ProductManager

/**
 * Reminders reschedule worker
 * Reschedules all the stored reminders.
 */
internal class RemindersRescheduleWorker(
    context: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(context, workerParameters) {

    override suspend fun doWork(): Result {
        val component = ProductManager.getInstance().getComponent(ReminderComponent::class.java)
        val dataSource = component.createLocalDataSource()
        val ids = dataSource.getScheduledReminderIds()
        val reminders = dataSource.getSessions(ids)

        component.createAlarmScheduler().schedule(reminders)
        // Success is returned whenever the calls above finish without throwing.
        return Result.success()
    }

}
