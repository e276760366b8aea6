package com.pritelor.multievent.view;

import app.catalog.CatalogStrings;

/** The catalog screen's texts. */
public interface CatalogViewModel {
    CatalogStrings getStrings();
}
