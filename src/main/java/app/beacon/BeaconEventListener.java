package app.beacon;

import app.trigger.Trigger;

/**
 * Interface to listen for beacon events
 */

public interface BeaconEventListener {
    /**
     * Receives one Trigger for each beacon event reported to this listener.
     */
    void onBeaconEvent(Trigger trigger);
}
