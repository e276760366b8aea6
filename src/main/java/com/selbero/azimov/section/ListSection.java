package com.selbero.azimov.section;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;

/**
 * Section which contains a linear layout with views in it
 *
 */
public abstract  class ListSection extends DetailsSection {
    /** Cursor adapter */
    protected CursorAdapter2 adapter;
    /** Container */
    private LinearLayout container;

    /**
     * Create the list section
     */
    public ListSection(Cursor cursor, TabHost host, DataObject detailsObject) {
        super(cursor, host, detailsObject);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Only the cursor is cleared here. Existing row views stay in the container until the
            // next rebuild.
            adapter.setCursor(null);
        }
    }

    @Override
    protected View createContent(ViewGroup parent) {
        // The activity reference may already be cleared, so the application context is used
        // instead.
        Context context = activityRef.get();
        if (context == null) {
            context = Controller.getAppContext();
        }

        android.view.ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
                );

        // Create the container
        container = new LinearLayout(context);
        container.setLayoutParams(params);
        container.setOrientation(LinearLayout.VERTICAL);

        // Create new adapter
        adapter = createAdapter();

        // Refresh views (to ensure no views remain)
        refreshViews();

        // Call start load
        startLoader();

        return container;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        super.onLoadFinished(loader, data);
        if (adapter != null) {
            // Set the cursor before updateVisibility, because getStatus reads the adapter count.
            adapter.setCursor(data);

            // Ensure that the visibility notifies if the data has items
            updateVisibility();

            // Rebuild the views
            rebuild();
        }
    }

    /**
     * Rebuild the container's views from the adapter
     */
    protected  void refreshViews() {
        // Remove all previous views
        container.removeAllViews();

        // Add all the current views
        for (int pos = 0; adapter != null && pos < adapter.getCount(); pos++) {
            // A null convertView means every row is built fresh on each refresh and no views are
            // reused.
            View view = adapter.getView(pos, null, container);
            container.addView(view);
        }

    }

    /**
     * Rebuild the section
     */
    protected void rebuild() {
        // container is null until createContent has run. Before that, only notifyListener fires.
        if (container != null) {
            refreshViews();

            // Notify the parent
            updateListener.updateStatus(this);
        }

        // Notify the listener
        notifyListener();
    }

    /**
     * Create a new adapter
     */
    protected abstract CursorAdapter2 createAdapter();

    @Override
    public CursorItem.Visibility getStatus() {
        Visibility vis = Visibility.HIDDEN;

        // If there are items
        if (adapter != null) {
            // A section with no rows still counts as visible when a subclass supplies an empty
            // view. With no adapter yet, it is always hidden.
            if (adapter.getCount() > 0 || getEmptyView() != null) {
                vis = Visibility.VISIBLE;
            }
        }

        return vis;
    }

    /**
     * Should the section decorate
     */
    @Override
    protected boolean shouldDecorate() {
        return true;
    }

    /**
     * Get the empty view if it exists (override to provide)
     */
    protected View getEmptyView() {
        return null;
    }

}
