/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): the value axis of a chart.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    private float axisMaxValue = Float.NaN;

    public void setAxisMaxValue(float max) { axisMaxValue = max; }

    /** The value at the top of the axis: the one set, else the largest of the data (at least 1). */
    public float getAxisMaximum(float dataMax) {
        return Float.isNaN(axisMaxValue) ? Math.max(dataMax, 1f) : axisMaxValue;
    }
}
