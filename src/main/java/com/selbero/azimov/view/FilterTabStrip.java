/*
 * Shows the top-level filters as scrollable tabs and reports the filter serial of the selected
 * tab. The constructor reads the ids and names from CategoryPrefs once, in matching order, so a
 * tab's position is its index into filterIds.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.model.CategoryPrefs;

/**
 * Tabs of the top filters (CategoryPrefs, "all" first). Selecting a tab reports its filter serial.
 */
public class FilterTabStrip extends TabLayout {

    public interface OnFilterChangeListener {
        void onFilterChanged(long categoryId, int index);
    }

    /**
     * Stays empty in layout-editor previews, where no tabs are added either.
     */
    private long[] filterIds = new long[0];

    public FilterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTabMode(MODE_SCROLLABLE);
        if (!isInEditMode()) {
            filterIds = CategoryPrefs.getFilterIds(true);
            for (String name : CategoryPrefs.getNames(true)) {
                addTab(newTab().setText(name));
            }
        }
    }

    public void setOnFilterChangeListener(final OnFilterChangeListener listener) {
        // Only one listener is kept: setting a new one removes every earlier tab listener,
        // including ones added straight to the TabLayout.
        clearOnTabSelectedListeners();
        addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                listener.onFilterChanged(filterIds[tab.getPosition()], tab.getPosition());
            }

            @Override
            public void onTabUnselected(Tab tab) {
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });
    }

    /**
     * An index with no tab is ignored.
     */
    public void setCurrentItem(int index) {
        Tab tab = getTabAt(index);
        if (tab != null) {
            tab.select();
        }
    }
}
