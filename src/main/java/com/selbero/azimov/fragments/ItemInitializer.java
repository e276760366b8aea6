package com.selbero.azimov.fragments;

import app.core.search.tabs.results.items.SearchTab;

import kotlin.jvm.functions.Function1;

public final class ItemInitializer implements Function1 {
    public static final ItemInitializer INSTANCE = new ItemInitializer();

    private ItemInitializer() {
    }

    @Override
    public final Object invoke(Object object) {
        // A non-SearchTab argument throws ClassCastException. The same tab that was passed in is
        // returned.
        SearchTab searchTab = (SearchTab) object;
        SearchResultsFragment.access$800(searchTab);
        return searchTab;
    }
}
