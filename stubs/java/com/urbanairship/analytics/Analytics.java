/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.analytics;

public class Analytics {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    public boolean isEnabled() { return enabled; }
}
