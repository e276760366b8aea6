/*
 * A beacon device whose linked actions are fetched through the repository's link DAO on each call,
 * keyed by the original serial.
 */
package app.beacon;

import java.util.Set;

/**
 * The default beacon group, backed by the beacon repository
 */
public class DefaultBeaconGroup implements BeaconDevice {
    private BeaconRepository cache;

    private String key;
    private String label;

    public DefaultBeaconGroup(BeaconRepository cache, String serial, String major, String minor, String label, String originalSerial) {
        this.cache = cache;
        // The original serial, not the serial, is the key for action lookups; the serial argument
        // is what getSerial returns.
        this.key = originalSerial;
        this.label = serial;
    }

    @Override
    public String getOriginalSerial() {
        return key;
    }

    @Override
    public Set<BeaconAction> getLinkedActions() {
        return cache.getLinkDao().getActionsForDevice(key);
    }

    @Override
    public String getSerial() {
        return label;
    }
}
