package com.selbero.azimov.rows;

/**
 * Builds the list rows for the platform the app runs on.
 */
public interface RowFactory {
}
