package app.beacon;

import app.component.PayloadRunnable;
import app.component.shortcut.ProductManager;

/**
 * Starts the beacon scanner at startup when location alerts are on and a scanner exists.
 */
public class BeaconService extends PayloadRunnable<BeaconServiceConfig> {

    private final ProductManager product;

    public BeaconService(ProductManager product) {
        this.product = product;
    }

    @Override
    protected void handle(BeaconServiceConfig config) {
        BeaconPermissionHandler handler = config.getPermissionHandler();
        if (handler != null && config.getLocationAlertSettings().isEnabled() && handler.hasPermissions()) {
            handler.start();
        }
    }
}
