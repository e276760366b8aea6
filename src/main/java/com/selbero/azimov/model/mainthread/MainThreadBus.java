package com.selbero.azimov.model.mainthread;

import e.h.a.b_2;

/**
 * A bus that ensures that all events are delivered on the main thread
 */
public final class MainThreadBus {
    /**
     * One shared instance, so every caller posts to and registers with the same subscribers.
     */
    private final static b_2 bus = new MainThreadEventBus();

    public static void post(Object o) {
        bus.i(o);
    }

    /**
     * An IllegalArgumentException from this call is swallowed, so callers never see it.
     */
    public static void register(Object o) {
        try {
            bus.j(o);
        } catch (IllegalArgumentException ex) {
        }
    }

    public static void unregister(Object o) {
        try {
            bus.l(o);
        } catch (IllegalArgumentException ex) {
        }
    }
}
