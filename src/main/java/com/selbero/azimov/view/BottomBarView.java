package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom bar of a screen: a row of BarItems side by side. BarItem adds itself through addItem and
 * shows the bar; clearItems empties it.
 */
public class BottomBarView extends LinearLayout {

    public BottomBarView(Context context) {
        this(context, null);
    }

    public BottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void addItem(View item, LayoutParams params) {
        addView(item, params);
    }

    public void clearItems() {
        removeAllViews();
    }

    /** Removes the item tagged with tag (BarItemBuilder.setTag), if the bar holds one. */
    public void removeButton(Object tag) {
        View item = findViewWithTag(tag);
        if (item != null) {
            removeView(item);
        }
    }

    /** Empties the bar and scrolls it back to its start. */
    public void reset() {
        clearItems();
        scrollTo(0, 0);
    }
}
