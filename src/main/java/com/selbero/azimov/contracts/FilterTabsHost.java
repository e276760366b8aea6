/*
 * Gives tab-filter code access to a host's TabLayout, ViewPager, FilterTabStrip, title view and
 * LoaderManager. It also offers a flag for whether tabs are enabled and a reset hook.
 */
package com.selbero.azimov.contracts;

import android.app.Activity;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.selbero.azimov.view.FilterTabStrip;

public interface FilterTabsHost
{
    TabLayout getTabLayout();

    ViewPager getViewPager();

    Activity getHostActivity();

    androidx.loader.app.LoaderManager getTabAdapter();

    FilterTabStrip getFilterTabs();

    TextView getTitleView();

    boolean isTabsEnabled();

    void reset();
}
