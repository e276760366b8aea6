package com.selbero.azimov.panel;

/**
 * The two panels of the main shell: the list (left) and the detail (right).
 */
public enum PanelSide {
    left, right
}
