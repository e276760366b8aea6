package com.selbero.azimov.settings;

/**
 * The panel a screen is shown in: on its own, or as the master (list) or slave (detail) panel of
 * the dual-panel layout.
 */
public enum AppSettings {
    INDEPENDENT, MASTER, SLAVE
}
