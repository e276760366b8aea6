package com.selbero.azimov.view;

import android.content.Context;
import android.widget.LinearLayout;

import com.selbero.azimov.contracts.ViewFactory;

/**
 * A vertical list without an adapter view: rows come from a ViewFactory and a placeholder from the
 * same factory separates them.
 */
public class ViewCreatorLayout extends LinearLayout {

    protected ViewFactory viewCreator;

    public ViewCreatorLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setViewCreator(ViewFactory viewCreator) {
        this.viewCreator = viewCreator;
    }

    /** Adds count rows starting at position start, a placeholder between two rows. */
    public void populate(int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (i > start) {
                addView(viewCreator.getPlaceholderView());
            }
            addView(viewCreator.createView(i, this));
        }
    }
}
