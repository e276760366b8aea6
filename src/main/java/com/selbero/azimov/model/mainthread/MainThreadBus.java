package com.selbero.azimov.model.mainthread;

import com.squareup.otto.Bus;

/**
 * A bus that ensures that all events are delivered on the main thread
 */
public final class MainThreadBus {
    /**
     * One shared instance, so every caller posts to and registers with the same subscribers.
     */
    private final static Bus bus = new MainThreadEventBus();

    public static void post(Object o) {
        bus.post(o);
    }

    /**
     * An IllegalArgumentException from this call is swallowed, so callers never see it.
     */
    public static void register(Object o) {
        try {
            bus.register(o);
        } catch (IllegalArgumentException ex) {
        }
    }

    public static void unregister(Object o) {
        try {
            bus.unregister(o);
        } catch (IllegalArgumentException ex) {
        }
    }
}
