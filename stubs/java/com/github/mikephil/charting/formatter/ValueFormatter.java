/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): turns a value into the text
 * shown for it.
 */
package com.github.mikephil.charting.formatter;

public interface ValueFormatter {
    String getFormattedValue(float value);
}
