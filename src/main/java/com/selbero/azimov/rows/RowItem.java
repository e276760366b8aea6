package com.selbero.azimov.rows;

import com.selbero.azimov.contracts.ListItem;

import java.util.List;

/**
 * Provides the tiles of the profile screen.
 */
public interface RowItem {
    List<ListItem> getItems();
}
