/*
 * Wraps a ListView for pull-to-refresh. The refresh layout holds a single FrameLayout, and the
 * list and an optional empty view sit in it as siblings. Most public methods simply forward to the
 * ListView. canChildScrollUp tells the refresh layout when a pull may start, and setDisabled
 * switches pulling off through setEnabled.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A list that refreshes on a pull: a SwipeRefreshLayout around a ListView, with an empty view shown
 * in the list's place while it has no rows. A disabled list no longer refreshes on a pull.
 */
public class SwipeRefreshListView extends SwipeRefreshLayout {

    /**
     * The frame lets the empty view stand in the same place as the list while the refresh layout
     * keeps a single child.
     */
    private final FrameLayout frame;
    private final ListView listView;

    public SwipeRefreshListView(Context context) {
        this(context, null);
    }

    public SwipeRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frame = new FrameLayout(context);
        listView = new ListView(context);
        frame.addView(listView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(frame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public boolean canChildScrollUp() {
        // A pull starts a refresh only when the list cannot scroll further up (-1 means upward),
        // that is, when it is at its top.
        return listView.canScrollVertically(-1);
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setEmptyView(View emptyView) {
        // Only a parentless view is added to the frame, so a view already placed in a hierarchy is
        // not added a second time. The ListView then swaps visibility between itself and the empty
        // view as rows come and go.
        if (emptyView.getParent() == null) {
            frame.addView(emptyView);
        }
        listView.setEmptyView(emptyView);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public int getCount() {
        return listView.getCount();
    }

    public void setSelection(int position) {
        listView.setSelection(position);
    }

    public void setDisabled(boolean disabled) {
        // Only the pull gesture is switched off; the ListView itself stays usable.
        setEnabled(!disabled);
    }
}
