/*
 * Reports a keyed toggle's new selected state and its isActualClick flag.
 */
package com.selbero.azimov.contracts;

public interface ToggleListener
{
    void onToggled(final boolean isSelected, final String key, final boolean isActualClick);
}
