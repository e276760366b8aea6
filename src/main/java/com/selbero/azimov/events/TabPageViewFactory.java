/*
 * Builds the tab header views for a pager. It inflates the header layout, sets the page title as
 * single-line text in the shared tab color, and shows a colored indicator when the adapter is an
 * IndexMapper that gives a color for the position.
 */
package com.selbero.azimov.events;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.selbero.azimov.ColorIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.contracts.IndexMapper;

/**
 * Creates tabbed pager header views
 */
public class TabPageViewFactory implements PageViewFactory {

    /**
     * The layout inflater
     */
    private final LayoutInflater inflater;

    /**
     * The tab text color
     */
    private final ColorStateList tabTextColor;

    /**
     * Create a new page factory
     */
    public TabPageViewFactory() {
        // The inflater and color list are read once from the controller and reused for every tab.
        this.inflater = LayoutInflater.from(Controller.getInstance());
        this.tabTextColor = Controller.getInstance().getColorStateList(ColorIds.tab_text_color);
    }

    /**
     * Create a view
     *
     * @param position the position
     * @param root     the root
     * @return the view
     */
    @Override
    public View createView(final int position, final ViewGroup root, PagerAdapter adapter) {

        // Passing root with false gives the view layout params from root without attaching it; the
        // caller adds it.
        final View view = inflater.inflate(LayoutIds.tab_header, root, false);
        final CharSequence title = adapter.getPageTitle(position);
        final TextView textView = (TextView) view.findViewById(ViewIds.tab_title);

        // Set the text
        textView.setTextColor(tabTextColor);
        textView.setText(title);
        textView.setSingleLine();

        // Adapters that are not IndexMapper leave the indicator as the layout defines it.
        if (adapter instanceof IndexMapper) {

            final IndexMapper mapperAdapter = (IndexMapper) adapter;
            final View indicatorView = view.findViewById(ViewIds.tab_indicator);
            // The mapped value is used directly as a color int. Because -1 is skipped, 0xFFFFFFFF
            // (opaque white) can never be an indicator color.
            final int indicatorColor = mapperAdapter.mapIndex(position);

            // -1 means no indicator
            if (indicatorColor != -1) {

                indicatorView.setBackgroundColor(indicatorColor);
                // Visibility is only ever turned on, since each header is a freshly inflated view.
                indicatorView.setVisibility(View.VISIBLE);

            }
        }

        return view;
    }
}
