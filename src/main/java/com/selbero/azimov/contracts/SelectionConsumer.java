package com.selbero.azimov.contracts;

import java.util.Collection;

/**
 * Receives a collection per update, so several changes may arrive in one call.
 */
public interface SelectionConsumer
{
    /**
     * Update with the given items.
     *
     * @param items the items.
     */
    void update(final Collection<SelectableItem> items);
}
