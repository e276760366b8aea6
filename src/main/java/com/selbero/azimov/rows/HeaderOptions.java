package com.selbero.azimov.rows;

/**
 * Display options of a screen header.
 */
public class HeaderOptions {

    /**
     * The header title is always shown (as on the venue header).
     */
    public boolean isTitleVisible() {
        return true;
    }
}
