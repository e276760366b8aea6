package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.pritelor.reminders.feature.worker.RemindersRescheduleWorker

/**
 * Reminder broadcast receiver
 * Receives the broadcast send by the system when the device is rebooted
 */
class RemindersAlarmSetter : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Alarms are cleared on reboot, so they are rebuilt here; other actions are ignored.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            val request = OneTimeWorkRequestBuilder<RemindersRescheduleWorker>().build()
            // Rescheduling runs in WorkManager, outside the short onReceive window.
            WorkManager.getInstance(context).enqueue(request)
        }
    }

}
