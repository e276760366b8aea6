package com.selbero.azimov.contracts;

/**
 * an interface for refreshable pages/fragments.
 *
 */
public interface Refreshable extends Lifecycle {
    /**
     * Pairs a refresh trigger with a state query, alongside the Lifecycle defaults.
     */
    boolean isRefreshing();

    void refresh();
}
