/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): a series of bars.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {
    public BarDataSet(List<BarEntry> entries, String label) {
        super(entries, label);
    }
}
