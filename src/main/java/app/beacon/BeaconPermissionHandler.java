/*
 * Contract for starting and stopping beacon scanning, reporting permission and location state, and
 * requesting permission from an activity with a boolean result callback.
 */
package app.beacon;

import androidx.activity.ComponentActivity;

public interface BeaconPermissionHandler {

    void start();

    void stop();

    boolean isScanning();

    boolean hasPermissions();

    void requestPermission(ComponentActivity activity,
                           boolean forceRequest,
                           PermissionCallback callback);

    boolean isLocationEnabled();

    interface PermissionCallback {
        void onResult(boolean result);
    }
}
