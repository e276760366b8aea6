package com.selbero.azimov.fragments;

import app.core.search.tabs.results.items.SearchTab;

import kotlin.z.c.l_2;

public final class ItemInitializer implements l_2 {
    public static final ItemInitializer INSTANCE = new ItemInitializer();

    private ItemInitializer() {
    }

    @Override
    public final Object b(Object object) {
        // A non-SearchTab argument throws ClassCastException. The same tab that was passed in is
        // returned.
        SearchTab searchTab = (SearchTab) object;
        SearchResultsFragment.access$800(searchTab);
        return searchTab;
    }
}
