/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.channel;

public class NamedUser {
    private String id;

    public synchronized String getId() { return id; }

    public synchronized void setId(String id) { this.id = id; }
}
