package com.selbero.azimov.model.profile;

import android.graphics.drawable.Drawable;

import com.selbero.azimov.contracts.ListItem;

/**
 * Represent a list cell that provides an icon drawable
 */
public interface DrawableProvider extends ListItem {
    /**
     * Gets the icon drawable for the cell.
     *
     * @return The icon drawable
     */
    Drawable getIcon();
}
