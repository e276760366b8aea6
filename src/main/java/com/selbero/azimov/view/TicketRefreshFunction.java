package com.selbero.azimov.view;

import app.analytics.tracking.EventSink;

import kotlin.jvm.functions.Function1;

/**
 * Stateless function object, the tracker's mapper: an analytics event maps to itself. The private
 * constructor makes INSTANCE the only instance.
 */
public final class TicketRefreshFunction implements Function1 {
    public static final TicketRefreshFunction INSTANCE = new TicketRefreshFunction();

    private TicketRefreshFunction() {}

    @Override
    public final Object invoke(Object o) {
        EventSink item = (EventSink) o;
        return item;
    }

}
