/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.location;

public class AirshipLocationManager {
    private static final AirshipLocationManager INSTANCE = new AirshipLocationManager();
    private LocationRequestOptions options;
    private boolean updatesEnabled;

    public static AirshipLocationManager shared() { return INSTANCE; }

    public void setLocationRequestOptions(LocationRequestOptions options) { this.options = options; }

    public LocationRequestOptions getLocationRequestOptions() { return options; }

    public boolean isLocationUpdatesEnabled() { return updatesEnabled; }

    public void setLocationUpdatesEnabled(boolean enabled) { updatesEnabled = enabled; }
}
