package com.selbero.azimov.fragments;

import app.analytics.events.search.results.SearchResultsEvent;

import kotlin.jvm.functions.Function1;

public final class ItemInitializer implements Function1 {
    public static final ItemInitializer INSTANCE = new ItemInitializer();

    private ItemInitializer() {
    }

    @Override
    public final Object invoke(Object object) {
        // A non-SearchResultsEvent argument throws ClassCastException. The same event that was
        // passed in is returned.
        return (SearchResultsEvent) object;
    }
}
