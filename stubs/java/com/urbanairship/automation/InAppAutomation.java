/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.automation;

public class InAppAutomation {
    private static final InAppAutomation INSTANCE = new InAppAutomation();
    private boolean paused;

    public static InAppAutomation shared() { return INSTANCE; }

    public void setPaused(boolean paused) { this.paused = paused; }

    public boolean isPaused() { return paused; }
}
