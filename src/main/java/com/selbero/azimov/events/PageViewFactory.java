package com.selbero.azimov.events;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Factory to create ViewPages
 */
public interface PageViewFactory {

    /**
     * Inflate a view
     *
     * @param position The desired view position
     * @param root     The root view
     * @param adapter  The pager adapter
     * @return The view
     */
    public View createView(final int position,
                           final ViewGroup root,
                           final PagerAdapter adapter);

}
