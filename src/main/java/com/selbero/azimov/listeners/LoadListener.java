package com.selbero.azimov.listeners;

/**
 * Told when a loader has finished reading its rows.
 */
public interface LoadListener {

    void onLoaded();
}
