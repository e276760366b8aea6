/*
 * Wraps Android notification plumbing for reminders: registering a channel, posting a notification
 * that opens a deep link on tap, and building the broadcast PendingIntent that an alarm later
 * delivers to a receiver class. showNotification posts to a fixed channel id, so on API 26 and
 * later that channel must already exist for anything to appear.
 */
package reminders.scheduling

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.selbero.azimov.Controller
import com.selbero.azimov.ResourceIds

object NotificationHelper {
    /**
     * The annotation only informs lint. NotificationChannel exists only from API 26, so callers
     * must check the SDK level before calling.
     */
    @TargetApi(26)
    fun createChannel(
        context: Context,
        channelId: String,
        channelName: String,
        description: String?,
        importance: Int = NotificationManager.IMPORTANCE_HIGH,
    ) {
        val channel = NotificationChannel(channelId, channelName, importance)

        channel.description = description
        // Only reads the channel's light and vibration settings; nothing is changed
        channel.shouldShowLights()
        channel.shouldVibrate()

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    fun showNotification(
        context: Context,
        notificationId: Int,
        title: String,
        subtitle: String,
        deepLink: Uri,
    ) {
        val deepLinkIntent = Intent(Intent.ACTION_VIEW, deepLink)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Using notificationId as the request code gives each notification its own PendingIntent.
        // Reusing an id replaces both the intent and the shown notification.
        val pendingIntent =
            PendingIntent.getActivity(context, notificationId, deepLinkIntent, PendingIntent.FLAG_IMMUTABLE)

        val mBuilder: NotificationCompat.Builder =
            NotificationCompat.Builder(context, "com.pritelor.reminders")
                .setSmallIcon(ResourceIds.notification_icon)
                .setContentTitle(title)
                .setAutoCancel(true)
                .setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(subtitle)
                )
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setPriority(0)

        val notifyMgr =
            NotificationManagerCompat.from(context)
        notifyMgr.notify(notificationId, mBuilder.build())
    }

    fun createPendingIntent(
        requestCode: Int,
        title: String = "",
        subtitle: String? = null,
        deepLink: String? = null,
        receiverClass: Class<*>,
    ): PendingIntent {
        // The receiving class must read the values back under these exact extra keys.
        val intent = Intent(Controller.getAppContext(), receiverClass)
            .apply {
                putExtra("requestCode", requestCode)
                putExtra("title", title)
                putExtra("subtitle", subtitle)
                putExtra("deeplink", deepLink)
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }

        // PendingIntent matching ignores extras, so the request code plus the receiver class
        // identify the intent. FLAG_UPDATE_CURRENT overwrites the extras of an existing match,
        // which lets ReminderScheduler.cancel rebuild the intent without any text.
        return PendingIntent.getBroadcast(
            Controller.getAppContext(),
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
