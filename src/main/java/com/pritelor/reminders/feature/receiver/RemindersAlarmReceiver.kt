/*
 * Posts a notification for a fired reminder alarm using the intent's extras, then clears the
 * stored reminder with the same request code; any exception along the way is caught and only
 * logged.
 */
package com.pritelor.reminders.feature.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.reminders.ReminderComponent
import reminders.scheduling.NotificationHelper
import app.component.shortcut.ProductManager
import com.selbero.azimov.agenda.LogUtil
import kotlinx.coroutines.runBlocking

/**
 * Reminder broadcast receiver
 * Shows the reminder notification and deletes the shown reminder
 */
class RemindersAlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        try {
            val extras = intent?.extras
            // A missing request code falls back to 0, which then serves both as the notification
            // id and as the id of the reminder to clear.
            val id = extras?.getInt("requestCode") ?: 0
            val title = extras?.getString("title") ?: "Reminder"
            val subtitle = extras?.getString("subtitle") ?: ""
            val deeplink = extras?.getString("deeplink") ?: ""
            val uri = Uri.parse(deeplink)

            // Without a context no notification is posted, yet the reminder is still cleared
            // below.
            context?.let {
                NotificationHelper.showNotification(
                    context = it,
                    notificationId = id,
                    title = title,
                    subtitle = subtitle,
                    deepLink = uri
                )
            }

            // Deletes the reminder because it has been shown
            runBlocking {
                // runBlocking holds the receiver's thread until clearReminder finishes, so the
                // delete completes before onReceive returns.
                ProductManager.getInstance()
                    .getComponent(ReminderComponent::class.java)
                    .createLocalDataSource()
                    .clearReminder(id)
            }
        } catch (e: Exception) {
            LogUtil.logDebug(RemindersAlarmReceiver::class.java.simpleName, e.toString())
        }
    }

}
