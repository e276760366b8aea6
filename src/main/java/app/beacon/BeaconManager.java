package app.beacon;

import app.trigger.Trigger;

import g.a.h_2;

/**
 * Beacon Manager
 * <p>
 * Handles all beacon related tasks
 */

public interface BeaconManager {

    /**
     * Returns the triggers produced for beacon events.
     */
    h_2<Trigger> getEventStream();

    void start();

    boolean isEnabled();

    boolean hasPermissions();

    boolean isBluetoothOn();

    boolean isRunning();
}
