package com.selbero.azimov.contracts;

/**
 * A page header that finishes its views and listeners once it is added to the page.
 */
public interface HeaderSetup {
    void initViews();

    void initListeners();
}
