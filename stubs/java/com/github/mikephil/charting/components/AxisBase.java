/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): an axis with its labels and
 * grid lines.
 */
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public class AxisBase extends ComponentBase {
    private boolean drawGridLines = true;
    private ValueFormatter valueFormatter;

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public boolean isDrawGridLinesEnabled() { return drawGridLines; }

    public void setValueFormatter(ValueFormatter formatter) { valueFormatter = formatter; }

    /** Label text for an axis value (the formatter's, else the value as a whole number). */
    public String getFormattedLabel(float value) {
        return valueFormatter != null ? valueFormatter.getFormattedValue(value) : String.valueOf(Math.round(value));
    }
}
