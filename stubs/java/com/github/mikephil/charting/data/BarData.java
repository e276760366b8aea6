/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served on Maven Central): the x labels and the bar
 * series of a bar chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData {
    private final List<String> xVals;
    private final List<? extends DataSet<BarEntry>> dataSets;

    public BarData(List<String> xVals, List<? extends DataSet<BarEntry>> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public List<String> getXVals() { return xVals; }

    public List<? extends DataSet<BarEntry>> getDataSets() { return dataSets; }

    public float getYMax() {
        float max = 0;
        for (DataSet<BarEntry> set : dataSets) {
            for (BarEntry entry : set.getEntries()) max = Math.max(max, entry.getVal());
        }
        return max;
    }
}
