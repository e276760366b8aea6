package com.selbero.azimov.rows;

import android.database.Cursor;

import com.selbero.azimov.contracts.CursorItem;

/**
 * Builds the sections of a detail page from its section rows (Share.query).
 */
public interface RowFactory {

    /**
     * The section of the cursor's current row; null when the factory makes none for it (the
     * platform factories make none).
     */
    default CursorItem createSection(Cursor cursor) {
        return null;
    }
}
