package com.selbero.azimov.contracts;

/**
 * an interface for checkable components.
 *
 */
public interface CheckableItem
{
    /**
     * Reports the current checked state and offers no way to change it.
     */
    boolean isChecked();
}
