package com.selbero.azimov.types;

/**
 * The kind of item a detail section belongs to.
 */
public enum ContentType {
    EVENT, INDEX, VENUE, ATTENDEE
}
