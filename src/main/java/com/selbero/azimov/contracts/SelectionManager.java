/*
 * Keeps a collection of SelectableItem entries and registered SelectionConsumer listeners, both of
 * which can be added or removed. It also builds a CursorLoader for a given track code.
 */
package com.selbero.azimov.contracts;

import androidx.annotation.NonNull;

import java.util.Collection;

public interface SelectionManager {
    void removeItem(SelectableItem item);

    void removeListener(SelectionConsumer drawer);

    void clear();

    void addItem(SelectableItem item);

    boolean hasItems();

    void addListener(SelectionConsumer drawer);

    Collection<SelectableItem> getItems();

    androidx.loader.content.CursorLoader createLoader(@NonNull final String trackCode);
}
