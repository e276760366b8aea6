/*
 * Singleton Kotlin function object passed to the analytics tracker with impression events; invoke
 * casts its argument to EventSink, so any other type throws ClassCastException.
 */
package com.selbero.azimov.answers;

import app.analytics.tracking.EventSink;

import kotlin.jvm.functions.Function1;

/**
 * Passes the banner impression event through unchanged.
 */
public final class AdImpressionFunction implements Function1 {

    public static final AdImpressionFunction INSTANCE = new AdImpressionFunction();

    private AdImpressionFunction() {
    }

    @Override
    public final Object invoke(Object event) {
        return (EventSink) event;
    }
}
