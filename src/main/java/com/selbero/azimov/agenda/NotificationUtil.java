package com.selbero.azimov.agenda;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;

/**
 * Class with methods to support notifications
 */
public class NotificationUtil {

    /**
     * Channel used by showNotification. From Android 8.0, a notification on a channel that was
     * never registered through createNotificationChannel is not shown.
     */
    public static String defaultChannelId = "com.pritelor.notifications.default";

    /**
     * Register the notification channel with the system
     *
     * @param context      the context
     * @param channelId    the channel id
     * @param name         the channel name
     * @param description  the channel description
     * @param importance   the importance
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static void createNotificationChannel(Context context, String channelId, String name, String description, int importance) {
        // @TargetApi only silences lint; callers must check for API 26 or later, since
        // NotificationChannel does not exist before it. Registering an existing id again does not
        // change its importance.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel);
        }
    }

    /***
     * Show notification
     *
     * @param context        the context
     * @param title          the notification title
     * @param body           the notification body
     * @param pendingIntent  the pending intent
     * @param notificationId the notification id
     */
    public static void showNotification(Context context, String title, String body, PendingIntent pendingIntent, int notificationId) {
        // set notification parameters and show notification
        NotificationCompat.Builder notification;
            notification = new NotificationCompat.Builder(context, defaultChannelId)
                    .setSmallIcon(ResourceIds.notificationIcon)
                    .setContentTitle(title)
                    .setAutoCancel(true)
                    .setContentText(body)
                    .setContentIntent(pendingIntent);


        // The defaults are ORed in after building, so sound and vibration add to whatever the
        // builder set. From Android 8.0 the channel's settings decide these instead.
        Notification notif = notification.build();
        notif.defaults |= Notification.DEFAULT_SOUND;
        notif.defaults |= Notification.DEFAULT_VIBRATE;

        NotificationManager mNotifMan = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotifMan != null) {
            // Posting again with the same notificationId replaces the earlier notification.
            mNotifMan.notify(notificationId, notif);
        }
    }




    /***
     * Show notification with an activity PendingIntent
     *
     * @param context        the context
     * @param title          the notification title
     * @param body           the notification body
     * @param activityClass  the activity class to launch with launcher intent
     * @param notificationId the notification ID
     */
    public static void showActivityNotification(Context context, String title, String body, Class activityClass, int notificationId) {
        // create an intent to launch the Activity
        Intent intent = new Intent(context, activityClass);
        // NEW_TASK is required because the launch happens from a notification, outside any
        // activity task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // create PendingIntent for the launch Activity intent
        PendingIntent notificationLaunch = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_IMMUTABLE);
        // notificationId doubles as the PendingIntent request code, so distinct ids get distinct
        // intents.
        showNotification(context, title, body, notificationLaunch, notificationId);
    }


    /**
     * Create an Intent set to broadcast an alarm
     *
     * @param requestCode    the request code
     * @param title          the notification title
     * @param subTitle       the notification subtitle
     * @param broadcastClass the broadcast receiver class to launch
     *
     * @return PendingIntent the intent
     */
    public static PendingIntent createAlarmPendingIntent(int requestCode, String title, String subTitle, Class broadcastClass) {
        // The text travels in extras. FLAG_UPDATE_CURRENT makes a reschedule with the same request
        // code and receiver carry the new title and subtitle.
        Intent intent = new Intent(Controller.getAppContext(), broadcastClass);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("title", title);
        intent.putExtra("subtitle", subTitle);

        return PendingIntent.getBroadcast(Controller.getAppContext(), requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
