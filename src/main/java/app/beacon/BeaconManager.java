package app.beacon;

import app.trigger.Trigger;

import io.reactivex.Flowable;

/**
 * Beacon Manager
 * <p>
 * Handles all beacon related tasks
 */

public interface BeaconManager {

    /**
     * Returns the triggers produced for beacon events.
     */
    Flowable<Trigger> getEventStream();

    void start();

    boolean isEnabled();

    boolean hasPermissions();

    boolean isBluetoothOn();

    boolean isRunning();
}
