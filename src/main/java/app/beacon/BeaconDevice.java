package app.beacon;

import java.util.Set;

/**
 * Abstraction of a beacon device or group
 */

public interface BeaconDevice {

    /**
     * The identifier that link rows refer to; it is matched by findByIdentifier.
     */
    String getOriginalSerial();

    Set<BeaconAction> getLinkedActions();

    String getSerial();
}
