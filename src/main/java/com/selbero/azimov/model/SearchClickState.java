package com.selbero.azimov.model;

/**
 * Bus event: the action bar's search view was opened or closed.
 */
public class SearchClickState {
    public final boolean opened;
    public final boolean closed;

    public SearchClickState(boolean opened, boolean closed) {
        this.opened = opened;
        this.closed = closed;
    }
}
