package app.beacon;

import androidx.activity.ComponentActivity;

import app.analytics.AnalyticsComponent;
import app.component.Payload;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;
import app.notifications.AppComponent;
import com.selbero.azimov.model.GlobalPreferences;

/**
 * The beacon (location alert) service of the product: the engine (repository, trigger tracker,
 * notifier, controller) behind the delegate manager that scans with the BLE SDKs' managers.
 */
public class BeaconServiceConfig implements Payload {

    private final ProductManager product;

    private final LocationAlertSettings locationAlertSettings = new LocationAlertSettings();

    private BeaconTriggerTracker tracker;

    private BeaconPermissionHandler handler;

    private final BeaconAccess access = new BeaconAccess();

    public BeaconServiceConfig(ProductManager product) {
        this.product = product;
    }

    public LocationAlertSettings getLocationAlertSettings() {
        return locationAlertSettings;
    }

    public LocationAlertSettings getSettings() {
        return locationAlertSettings;
    }

    public LocationAlertSettings getConfig() {
        return locationAlertSettings;
    }

    public LocationAlertSettings getBeaconServiceManager() {
        return locationAlertSettings;
    }

    /** The beacon engine's tracker: the venues whose beacons are in range. */
    public synchronized BeaconTriggerTracker getVenueMonitor() {
        if (tracker == null) {
            tracker = new BeaconTriggerTracker(GlobalPreferences.getInstance());
        }
        return tracker;
    }

    public BeaconTriggerTracker getRangeMonitor() {
        return getVenueMonitor();
    }

    public BeaconAccess getRangingToggle() {
        return access;
    }

    public BeaconAccess getSharing() {
        return access;
    }

    public BeaconAccess getBeaconHelper() {
        return access;
    }

    /**
     * The user's switch for beacon ranging (location sharing), over the permission handler.
     */
    public class BeaconAccess {
        public boolean isEnabled() {
            BeaconPermissionHandler handler = getPermissionHandler();
            return handler != null && handler.isScanning();
        }

        public boolean isSharingEnabled() {
            return isEnabled();
        }

        public boolean isShareAvailable() {
            return getPermissionHandler() != null && locationAlertSettings.isEnabled();
        }

        public void enable() {
            BeaconPermissionHandler handler = getPermissionHandler();
            if (handler != null) handler.start();
        }

        public void disable() {
            BeaconPermissionHandler handler = getPermissionHandler();
            if (handler != null) handler.stop();
        }

        /** Asks for Bluetooth and location (enabled) or stops ranging; the callback gets the result. */
        public void requestAccess(ComponentActivity activity, boolean enabled, BeaconPermissionHandler.PermissionCallback callback) {
            BeaconPermissionHandler handler = getPermissionHandler();
            if (handler != null) {
                handler.requestPermission(activity, enabled, callback);
            } else {
                callback.onResult(false);
            }
        }

        public void applySharing(ComponentActivity activity, boolean enabled, BeaconPermissionHandler.PermissionCallback callback) {
            requestAccess(activity, enabled, callback);
        }
    }

    /**
     * @return the handler of the beacon scanners' permissions, built with the engine on first use (one engine, though
     * start-up's BeaconService and the screens may ask at once from different threads).
     */
    public synchronized BeaconPermissionHandler getPermissionHandler() {
        if (handler == null) {
            BeaconTriggerTracker tracker = getVenueMonitor();
            handler = new DefaultBeaconDelegateManager(new DefaultBeaconController(new BeaconRepository(), tracker,
                    new BeaconNotifier(tracker), product.getComponent(AppComponent.class).getPushTagService(),
                    product.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase()));
        }
        return handler;
    }

    /**
     * Whether location alerts are turned on in the configuration.
     */
    public static class LocationAlertSettings {
        public boolean isEnabled() {
            return SettingsKt.isBeaconAllEnabled();
        }
    }
}
