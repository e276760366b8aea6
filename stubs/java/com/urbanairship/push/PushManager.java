/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls, and deliverPush, which hands it a received push.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public class PushManager {
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;

    public void setPushEnabled(boolean enabled) { pushEnabled = enabled; }

    public boolean isPushEnabled() { return pushEnabled; }

    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }

    public boolean getUserNotificationsEnabled() { return userNotificationsEnabled; }

    /**
     * A received push: shown as a notification that opens its deep link, when push and user
     * notifications are enabled. Returns whether it was shown.
     */
    public boolean deliverPush(Context context, int id, String title, String alert, String deepLink) {
        if (!pushEnabled || !userNotificationsEnabled) return false;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String channel = "com.urbanairship.default";
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channel, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new Notification.Builder(context, channel)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(alert)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        manager.notify(id, notification);
        return true;
    }
}
