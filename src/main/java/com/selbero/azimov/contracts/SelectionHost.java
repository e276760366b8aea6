/*
 * Combines ItemListener and Lifecycle, and accepts a NetworkAccess.Request as its selection
 * listener.
 */
package com.selbero.azimov.contracts;

import app.network.access.NetworkAccess;

public interface SelectionHost extends ItemListener, Lifecycle
{
    void setSelectionListener(final NetworkAccess.Request selectionListener);
}
