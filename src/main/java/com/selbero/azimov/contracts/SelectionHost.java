package com.selbero.azimov.contracts;

/**
 * Combines the title and position calls of ItemListener with hosted Lifecycle callbacks.
 */
public interface SelectionHost extends ItemListener, Lifecycle
{
    void setSelectionListener(final e.c.i.q.a.b_2 selectionListener);
}
