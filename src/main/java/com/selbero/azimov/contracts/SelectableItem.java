package com.selbero.azimov.contracts;

/**
 * Ids are strings here, unlike the long ids of CursorItem. Selection is set and read through the
 * item itself.
 */
public interface SelectableItem {

    /**
     * Is the item selected?
     */
    boolean isSelected();

    /**
     * The item id.
     *
     * @return the id.
     */
    String getId();

    /**
     * Set the item as selected.
     *
     * @param isSelected if {@code true} the item is selected otherwise not.
     */
    void setSelected(boolean isSelected);

    String getName();
}
