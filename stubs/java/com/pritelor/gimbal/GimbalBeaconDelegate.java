/*
 * Stand-in for the Gimbal beacon SDK's delegate (BLE scanning is a device service): the beacon engine takes it in by
 * this name, the one the diagnostics screen looks up. It needs neither Bluetooth nor a location setting and reports
 * the beacon sightings handed to it with sight().
 */
package com.pritelor.gimbal;

import app.beacon.BeaconManager;
import app.trigger.Trigger;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;

public class GimbalBeaconDelegate implements BeaconManager {

    private static volatile GimbalBeaconDelegate latest;

    private final PublishProcessor<Trigger> sightings = PublishProcessor.create();

    public GimbalBeaconDelegate() {
        latest = this;
    }

    /**
     * A beacon sighting reported to the engine that took in the latest delegate.
     */
    public static void sight(Trigger trigger) {
        latest.sightings.onNext(trigger);
    }

    /** Whether the engine listens to the latest delegate's sightings. */
    public static boolean isListening() {
        return latest != null && latest.isRunning();
    }

    @Override
    public Flowable<Trigger> getEventStream() {
        return sightings;
    }

    @Override
    public void start() {
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean hasPermissions() {
        return true;
    }

    @Override
    public boolean isBluetoothOn() {
        return false;
    }

    @Override
    public boolean isRunning() {
        return sightings.hasSubscribers();
    }
}
