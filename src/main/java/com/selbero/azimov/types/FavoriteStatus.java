package com.selbero.azimov.types;

/**
 * The access state of an item, resolved from its access restriction and effect (StateResolver) and
 * stored per event in the Allowed table's allowed column: enabled, disabled (shown, not usable) or
 * invisible (left out of lists).
 */
public enum FavoriteStatus {
    enabled(1), disabled(0), invisible(-1);

    public final int dbColumnValue;

    FavoriteStatus(int dbColumnValue) {
        this.dbColumnValue = dbColumnValue;
    }

    /** The value kept in Allowed.allowed. */
    public int getColumnValue() {
        return dbColumnValue;
    }
}
