/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.push;

public class PushManager {
    private boolean pushEnabled = true;
    private boolean userNotificationsEnabled;

    public void setPushEnabled(boolean enabled) { pushEnabled = enabled; }

    public boolean isPushEnabled() { return pushEnabled; }

    public void setUserNotificationsEnabled(boolean enabled) { userNotificationsEnabled = enabled; }

    public boolean getUserNotificationsEnabled() { return userNotificationsEnabled; }
}
