package com.selbero.azimov.view;

import e.c.b.g.p;

import kotlin.jvm.functions.Function1;

/**
 * Stateless function object. The private constructor makes INSTANCE the only instance.
 */
public final class TicketRefreshFunction implements Function1 {
    public static final TicketRefreshFunction INSTANCE = new TicketRefreshFunction();

    private TicketRefreshFunction() {}

    @Override
    public final Object invoke(Object o) {
        p item = (p) o;
        BannerFlipper.access$1000(item);
        return item;
    }

}
