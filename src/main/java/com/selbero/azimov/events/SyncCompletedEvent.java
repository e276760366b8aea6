package com.selbero.azimov.events;

/**
 * Posted on the main-thread bus once SyncRequestHandler has stored the meetings of a sync.
 */
public class SyncCompletedEvent {
}
