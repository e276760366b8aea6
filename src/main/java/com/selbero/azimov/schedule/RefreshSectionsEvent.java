package com.selbero.azimov.schedule;

/**
 * Bus event: the detail page rebuilds its sections.
 */
public class RefreshSectionsEvent {
}
