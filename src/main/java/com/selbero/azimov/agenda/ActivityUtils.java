package com.selbero.azimov.agenda;

import android.app.Activity;
import android.content.Intent;

/**
 * Closing a screen (its activity) and restarting the app from its launcher.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    public static void finish(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    public static void finishActivity(Activity activity) {
        finish(activity);
    }

    public static void close(Activity activity) {
        finish(activity);
    }

    /** Starts the launcher activity in a new task and closes this one. */
    public static void restartApp(Activity activity) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }
}
