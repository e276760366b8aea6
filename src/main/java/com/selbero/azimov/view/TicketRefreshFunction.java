package com.selbero.azimov.view;

import e.c.b.g.p;

import kotlin.z.c.l_2;

/**
 * Stateless function object. The private constructor makes INSTANCE the only instance.
 */
public final class TicketRefreshFunction implements l_2 {
    public static final TicketRefreshFunction INSTANCE = new TicketRefreshFunction();

    private TicketRefreshFunction() {}

    @Override
    public final Object b(Object o) {
        p item = (p) o;
        BannerFlipper.access$1000(item);
        return item;
    }

}
