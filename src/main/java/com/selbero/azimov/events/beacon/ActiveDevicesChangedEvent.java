package com.selbero.azimov.events.beacon;

/**
 * Bus event posted by BeaconTriggerTracker when the set of beacon devices in range changes
 * ("around me" and the radar reload on it).
 */
public class ActiveDevicesChangedEvent {
}
