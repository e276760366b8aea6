package com.selbero.azimov.model;

/**
 * Which detail page an event opens.
 */
public class TableRecord {

    /**
     * An event without an event type shows its own details; one whose details display type is an
     * event type one ("et...") shows the details of its event type instead.
     */
    public static boolean showsOwnDetails(long serial, long eventType) {
        if (eventType <= 0) {
            return true;
        }
        final String displayType = new Event(serial).getString("details_display_type");
        return displayType == null || !displayType.startsWith("et");
    }
}
