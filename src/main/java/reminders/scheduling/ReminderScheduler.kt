/*
 * Turns scheduled reminders into wake-up alarms that fire a configured number of minutes before
 * each session starts, and removes those alarms again. schedule builds one broadcast PendingIntent
 * per session through NotificationHelper, carrying a title, a message and a deep link keyed by the
 * session serial, then arms it with AlarmManager. cancel rebuilds the matching PendingIntent from
 * the serial alone and disarms it.
 */
package reminders.scheduling

import android.app.AlarmManager
import android.content.Context
import com.pritelor.reminders.feature.receiver.RemindersAlarmReceiver
import app.component.shortcut.AppInfoProvider
import app.reminders.AppResources
import app.core.reminders.data.model.reminder.ScheduledReminder
import app.reminders.integration.config.ReminderConfig
import reminders.semantics.ReminderSemantics
import java.time.ZonedDateTime

open class ReminderScheduler(
    private val context: Context,
    private val config: ReminderConfig,
    private val semantics: ReminderSemantics,
    private val appInfoProvider: AppInfoProvider,
) : Scheduler {

    private fun buildDeepLink(serial: String): String {
        val scheme = context.getString(AppResources.app_url_scheme)
        // the event the reminder is set in (a picked event's code, not the product's)
        val eventCode = appInfoProvider.createAppInfo().eventCode

        return if (eventCode != null) {
            "$scheme://event/$eventCode/event?serial=$serial"
        } else {
            "$scheme:///event?serial=$serial"
        }
    }

    /**
     * For example, with minutesBefore 15, a session starting at 10:00 UTC fires at 09:45 UTC,
     * returned as epoch milliseconds.
     */
    private fun triggerMillis(sessionTime: ZonedDateTime): Long {
        return sessionTime.minusMinutes(config.minutesBefore.toLong())
            .toInstant()
            .toEpochMilli()
    }

    override fun schedule(sessions: List<ScheduledReminder>) {
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        sessions.map { session ->
            val pendingIntent = NotificationHelper.createPendingIntent(
                requestCode = session.serial.toInt(),
                title = semantics.getPushTitle(config.minutesBefore.toString()),
                subtitle = semantics.getPushMessage(session.title),
                deepLink = buildDeepLink(session.serial),
                receiverClass = RemindersAlarmReceiver::class.java
            )

            alarmManager.set(
                AlarmManager.RTC_WAKEUP,
                triggerMillis(session.startTime),
                pendingIntent
            )
        }
    }

    override fun cancel(sessions: List<ScheduledReminder>) {
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        sessions.map { session ->
            NotificationHelper.createPendingIntent(
                requestCode = session.serial.toInt(),
                receiverClass = RemindersAlarmReceiver::class.java
            )?.let { alarmManager.cancel(it) }
        }
    }
}
