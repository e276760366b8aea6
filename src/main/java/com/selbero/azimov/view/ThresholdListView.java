package com.selbero.azimov.view;

import android.content.Context;

/**
 * A ViewCreatorLayout that leaves out the first rows (past events): with threshold 5, past rows are
 * hidden until at most 5 rows remain shown (EventListSection computes the collapsed count).
 */
public class ThresholdListView extends ViewCreatorLayout {

    private int threshold = 5;

    public ThresholdListView(Context context) {
        super(context);
    }

    public int getThreshold() {
        return threshold;
    }

    /** Shows rows collapsed..total-1, the first collapsed rows stay out. */
    public void setCounts(int collapsed, int total) {
        populate(collapsed, total - collapsed);
    }
}
