package com.selbero.azimov.listeners;

import com.selbero.azimov.contracts.CursorItem;

/**
 * Told when the content of a section changes.
 */
public interface DataChangeListener {
    void updateStatus(CursorItem item);

    default void onChanged(CursorItem item) {
        updateStatus(item);
    }
}
