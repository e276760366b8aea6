package com.selbero.azimov.contracts;

/**
 * A callback interface for switches.
 *
 */
public interface SwitchCallback
{
    /**
     * layoutId lets one callback tell apart several switches it serves.
     */
    void onChanged(final boolean isChecked, final int layoutId);
}
