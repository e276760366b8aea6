package com.selbero.azimov.agenda;

import com.google.android.material.tabs.TabLayout;

public final class TabLayoutUtils {

    private TabLayoutUtils() {
    }

    /**
     * @return true when a mode other than the default (fixed) was set on the tab layout
     */
    public static boolean isTabModeSet(TabLayout tabLayout) {
        return tabLayout.getTabMode() != TabLayout.MODE_FIXED;
    }
}
