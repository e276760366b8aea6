package com.selbero.azimov.entity;

/**
 * The entity tables; a constant's name is its table's name (SQLite names ignore case).
 */
public enum EntityType {
    EVENT, ATTENDEE, VENUE, EVENT_TYPE
}
