package com.selbero.azimov.model.userdata;

/**
 * Keys of the favourite-tier sections of the event type index: the favourite degree (active value)
 * of the event type, 0 when it has none.
 */
public final class SectionKeys {

    private SectionKeys() {
    }

    public static int sectionKey(long eventTypeSerial) {
        return Math.max(CountQuery.getFavoriteCode(null, "event_type", eventTypeSerial), 0);
    }
}
