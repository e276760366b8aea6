/*
 * Keeps one process-wide map from events to their registration state. findPendingKey uses the map
 * to find a PENDING event whose time overlaps a given session. Keys are matched with Event's
 * equals and hashCode.
 */
package com.selbero.azimov.pending;

import com.selbero.azimov.model.Event;
import com.selbero.azimov.services.RegistrationState;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PendingTracker {
    private static PendingTracker instance;
    private Map<Event, RegistrationState> entries = new ConcurrentHashMap<>();

    private PendingTracker() {
    }

    public synchronized static PendingTracker getInstance() {
        if (instance == null) {
            instance = new PendingTracker();
        }
        return instance;
    }

    public void reset() {
        synchronized (PendingTracker.class) {
            // Only drops the singleton: the next getInstance() call starts with an empty map,
            // while callers that still hold the old instance keep using the old map.
            instance = null;
        }
    }

    public RegistrationState getStatus(Event session) {
        return entries.get(session);
    }

    public Event findPendingKey(Event session) {
        // If several pending events overlap the session, the one returned depends on
        // ConcurrentHashMap iteration order, which has no defined order.
        for (Map.Entry<Event, RegistrationState> entry : entries.entrySet()) {
            if (RegistrationState.PENDING.equals(entry.getValue())) {
                Event event = entry.getKey();
                if (event.overlaps(session)) {
                    return event;
                }
            }
        }
        return null;
    }

    public void setStatus(Event event, RegistrationState t) {
        if (event != null) {
            // A null state would make ConcurrentHashMap throw, because it accepts no null keys or
            // values.
            entries.put(event, t);
        }
    }
}
