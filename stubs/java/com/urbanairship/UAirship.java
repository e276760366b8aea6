/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls. The instance takes off on first use; ready callbacks run on the main looper, as the SDK's do;
 * its channel keeps the tags it is given.
 */
package com.urbanairship;

import android.os.Handler;
import android.os.Looper;

import com.urbanairship.analytics.Analytics;
import com.urbanairship.channel.AirshipChannel;
import com.urbanairship.channel.NamedUser;
import com.urbanairship.push.PushManager;

public class UAirship {
    public interface OnReadyCallback {
        void onAirshipReady(UAirship airship);
    }

    private static UAirship instance;
    private final AirshipChannel channel = new AirshipChannel();
    private final PushManager pushManager = new PushManager();
    private final Analytics analytics = new Analytics();
    private final NamedUser namedUser = new NamedUser();
    private boolean dataCollectionEnabled;

    public static synchronized UAirship shared() {
        if (instance == null) {
            instance = new UAirship();
        }
        return instance;
    }

    public static void shared(OnReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onAirshipReady(shared()));
    }

    public static synchronized boolean isFlying() {
        return instance != null;
    }

    public AirshipChannel getChannel() { return channel; }

    public PushManager getPushManager() { return pushManager; }

    public Analytics getAnalytics() { return analytics; }

    public NamedUser getNamedUser() { return namedUser; }

    public void setDataCollectionEnabled(boolean enabled) { dataCollectionEnabled = enabled; }

    public boolean isDataCollectionEnabled() { return dataCollectionEnabled; }
}
