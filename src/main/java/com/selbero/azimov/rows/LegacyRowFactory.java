package com.selbero.azimov.rows;

/**
 * The rows of platforms older than the modern row style.
 */
public class LegacyRowFactory implements RowFactory {
}
