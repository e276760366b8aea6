package com.selbero.azimov.listeners;

/**
 * Told when a controller's result list has changed.
 */
public interface ResultListener {

    void onResultsChanged();
}
