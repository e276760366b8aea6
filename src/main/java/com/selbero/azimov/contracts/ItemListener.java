package com.selbero.azimov.contracts;

/**
 * An event trigger for when a new item is selected.
 *
 */
public interface ItemListener {
    /**
     * Title and position changes arrive through separate calls.
     */
    void onTitleChanged(String name);

    void onPositionChanged(int position);
}
