package com.selbero.azimov.agenda;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.model.GlobalPreferences;

/**
 * The state of the network, and the signature of API requests: once the server has handed out
 * session info (the "X-Session-Info" header of the login), requests to secure endpoints are
 * signed with it until logout.
 */
public final class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    private static final String PREF_SESSION_INFO = "com.selbero.azimov.agenda.NetworkUtils.PREF_SESSION_INFO";

    private NetworkUtils() {
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) Controller.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    public static boolean isConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    public static boolean isOnline() {
        return isConnected();
    }

    public static boolean isNetworkAvailable() {
        return isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether there is a connection; without one, tells the user with the message.
     */
    public static boolean checkConnection(int messageRes) {
        boolean connected = isConnected();
        if (!connected) {
            MessageBuilder.create().setMessage(messageRes).show();
        }
        return connected;
    }

    /** Tells the user that the network failed. */
    public static void reportNetworkError() {
        MessageBuilder.create().setMessage(StringIds2.noNetwork).show();
    }

    public static void openNetworkSettings() {
        Context context = Controller.getCurrentContext();
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        if (context == Controller.getAppContext()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- request signing

    public static void setSessionInfo(String sessionInfo) {
        GlobalPreferences.getInstance().putString(PREF_SESSION_INFO, sessionInfo);
    }

    public static void reset() {
        GlobalPreferences.getInstance().remove(PREF_SESSION_INFO);
    }

    public static boolean isSigningEnabled() {
        return !TextUtils.isEmpty(GlobalPreferences.getInstance().getString(PREF_SESSION_INFO, null));
    }

    /**
     * The HMAC-SHA256 of the request's path and query, keyed with the session info; "" when it
     * can't be made.
     */
    public static String sign(String pathAndQuery) {
        try {
            return ParseUtils.hmac(GlobalPreferences.getInstance().getString(PREF_SESSION_INFO, ""),
                    pathAndQuery, "HmacSHA256");
        } catch (Exception e) {
            LogUtil.logVerbose(TAG, "Error signing: " + e.getMessage());
            return "";
        }
    }
}
