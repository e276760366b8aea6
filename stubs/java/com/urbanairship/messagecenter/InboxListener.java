/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.messagecenter;

public interface InboxListener {
    void onInboxUpdated();
}
