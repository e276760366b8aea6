package com.selbero.azimov.types;

/**
 * The live counts of a session (SessionLiveService).
 */
public enum CountType {
    messages, polls
}
