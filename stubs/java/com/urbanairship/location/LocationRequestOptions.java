/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.location;

import java.util.concurrent.TimeUnit;

public class LocationRequestOptions {
    public final int priority;
    public final float minDistance;
    public final long minTimeMillis;

    LocationRequestOptions(int priority, float minDistance, long minTimeMillis) {
        this.priority = priority;
        this.minDistance = minDistance;
        this.minTimeMillis = minTimeMillis;
    }

    public static class Builder {
        private int priority = 2;
        private float minDistance;
        private long minTimeMillis;

        public Builder setPriority(int priority) { this.priority = priority; return this; }

        public Builder setMinDistance(float meters) { minDistance = meters; return this; }

        public Builder setMinTime(long time, TimeUnit unit) { minTimeMillis = unit.toMillis(time); return this; }

        public LocationRequestOptions build() { return new LocationRequestOptions(priority, minDistance, minTimeMillis); }
    }
}
