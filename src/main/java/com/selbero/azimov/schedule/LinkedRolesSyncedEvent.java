package com.selbero.azimov.schedule;

/**
 * Posted on the main-thread bus once the user's linked roles are saved.
 */
public class LinkedRolesSyncedEvent {
}
