/*
 * Shows the item's categories as a vertical list of rows with thin dividers, and hides itself when
 * there are none. createContent builds the ViewCreatorLayout, creates the adapter and starts the
 * loader. onLoadFinished hands the cursor to the adapter, and updateRootView then sets visibility
 * from getStatus and, through a posted runnable, rebuilds the rows and notifies the listener. The
 * layout's view factory reads the adapter's cursor directly, so real rows are built only while
 * that cursor is open.
 */
package com.selbero.azimov.section;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.adapter.CategoryCursorAdapter;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.contracts.ViewFactory;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.view.ViewCreatorLayout;

public class CategorySection extends DetailsSection {
    CategoryCursorAdapter adapter;

    public CategorySection(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);

    }

    private void initAdapter() {
        String column;
        // The category column depends on the item type: an event uses event_category, an
        // event_type uses event_type_category, and every other type falls through to
        // venue_category.
        if (item.isType("event")) {
            column = "event_category";
        } else if (item.isType("event_type")) {
            column = "event_type_category";
        } else {
            column = "venue_category";
        }
        // The adapter starts with no cursor; it gets one only when onLoadFinished swaps the loaded
        // cursor in.
        adapter = new CategoryCursorAdapter(context, null, column);
        adapter.load();
    }

    private void populateLayout(ViewCreatorLayout root) {
        // Old rows are cleared first, so a second load replaces the list instead of appending to
        // it.
        if (root.getChildCount() > 0) {
            root.removeAllViews();
        }
        root.populate(0, adapter.getCount());
    }

    private void updateRootView() {
        if (rootView != null) {
            if (getStatus() != CursorItem.Visibility.VISIBLE) {
                rootView.setVisibility(View.GONE);
            } else {
                rootView.setVisibility(View.VISIBLE);
            }
            // Rebuilding and notifying are queued on the view's message queue, so they run on the
            // UI thread after the visibility change rather than inside the loader callback.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    populateLayout((ViewCreatorLayout) rootView);
                    notifyListener();
                }
            });
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null) {
            // Swapping in null drops the adapter's cursor on reset; the view factory then returns
            // empty views, and getStatus reports HIDDEN once the count is zero.
            adapter.swapCursor(null);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return item.buildCategoryCursor(context);
    }

    @Override
    public View createContent(ViewGroup root) {
        ViewCreatorLayout viewCreatorLayout = new ViewCreatorLayout(getContext());
        viewCreatorLayout.setViewCreator(new ViewFactory() {


            @Override
            public View createView(int i, ViewGroup viewGroup) {
                Cursor c = adapter.getCursor();
                // A missing or closed cursor yields a bare View, so a rebuild after a reset does
                // not read from a dead cursor.
                if (c != null && !c.isClosed()) {
                    return adapter.getView(i, null, viewGroup);
                } else {
                    return new View(Controller.getAppContext());
                }
            }

            @Override
            public View getPlaceholderView() {
                Context appContext = Controller.getAppContext();
                View c = new View(appContext);
                // The divider is full width and 1 pixel tall, in the theme divider colour.
                c.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                c.setBackgroundColor(ContextCompat.getColor(appContext, StringIds.dividerColor));
                return c;
            }
        });
        viewCreatorLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        viewCreatorLayout.setOrientation(LinearLayout.VERTICAL);
        // The adapter must exist before the loader starts, because onLoadFinished calls
        // adapter.swapCursor without a null check.
        initAdapter();
        startLoader();
        return viewCreatorLayout;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        super.onLoadFinished(loader, cursor);


        adapter.swapCursor(cursor);
        updateRootView();

    }

    @Override
    public CursorItem.Visibility getStatus() {
        // The section stays HIDDEN until the adapter has at least one row; for example, before the
        // first load the count is zero and the result is HIDDEN.
        CursorItem.Visibility status = CursorItem.Visibility.HIDDEN;
        if (adapter != null && adapter.getCount() > 0) {
            status = CursorItem.Visibility.VISIBLE;
        }
        return status;
    }
}
