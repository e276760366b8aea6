/*
 * Singleton function object passed to the analytics tracker with click events; invoke casts its
 * argument to EventSink, so any other type throws ClassCastException.
 */
package com.selbero.azimov.answers;

import app.analytics.tracking.EventSink;

import kotlin.jvm.functions.Function1;

/**
 * Passes the banner click event through unchanged.
 */
public final class AdMetricsFunction implements Function1 {

    public static final AdMetricsFunction INSTANCE = new AdMetricsFunction();

    private AdMetricsFunction() {
    }

    @Override
    public final Object invoke(Object event) {
        return (EventSink) event;
    }
}
