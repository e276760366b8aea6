package app.beacon;

import app.component.Payload;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;
import com.selbero.azimov.model.GlobalPreferences;

/**
 * The beacon (location alert) service of the product. No beacon scanner runs on this host, so
 * there is no permission handler and nothing scans.
 */
public class BeaconServiceConfig implements Payload {

    private final ProductManager product;

    private final LocationAlertSettings locationAlertSettings = new LocationAlertSettings();

    private BeaconTriggerTracker tracker;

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
    public BeaconTriggerTracker getVenueMonitor() {
        if (tracker == null) {
            tracker = new BeaconTriggerTracker(GlobalPreferences.getInstance());
        }
        return tracker;
    }

    public BeaconTriggerTracker getRangeMonitor() {
        return getVenueMonitor();
    }

    /**
     * @return the handler of the beacon scanner's permissions, or null when there is no scanner.
     */
    public BeaconPermissionHandler getPermissionHandler() {
        return null;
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
