package com.selbero.azimov.events;

/**
 * Bus events of SessionLiveService.
 */
public final class SessionLiveEvents {

    private SessionLiveEvents() {
    }

    /**
     * Posted when a session's live message or poll count changed.
     */
    public static class CountsChangedEvent {
    }
}
