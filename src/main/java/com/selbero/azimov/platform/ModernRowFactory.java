package com.selbero.azimov.platform;

import com.selbero.azimov.rows.RowFactory;

/**
 * The rows of platforms that support the modern row style.
 */
public class ModernRowFactory implements RowFactory {
}
