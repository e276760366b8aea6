package com.selbero.azimov.contracts;

/**
 * an interface for checkable components.
 *
 */
public interface Selectable
{
    /**
     * Same single method as CheckableItem, but the two types are unrelated.
     */
    boolean isChecked();
}
