/*
 * Receives a time value and a flag marking the change as intermediate.
 */
package com.selbero.azimov.contracts;

public interface TimeChangeListener {
    void onTimeChanged(long time, boolean intermediate);
}
