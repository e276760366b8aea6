package com.selbero.azimov.contracts;

/**
 * A child screen that DrawerHostFragment asks whether it handled the check (back) itself.
 */
public interface Checkable2 {
    boolean isChecked();
}
