/*
 * Holds the catalog strings given at construction and returns that same instance from getStrings.
 */
package com.pritelor.multievent.view;

import app.catalog.CatalogStrings;

public class DefaultCatalogViewModel implements CatalogViewModel {
    private final CatalogStrings strings;

    public DefaultCatalogViewModel(CatalogStrings strings) {
        this.strings = strings;
    }

    @Override
    public CatalogStrings getStrings() {
        return strings;
    }
}
