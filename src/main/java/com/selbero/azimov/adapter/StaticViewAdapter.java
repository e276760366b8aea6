/*
 * Serves a fixed list of views supplied by the caller instead of cursor rows. Each position
 * returns the view added at that index, and nothing is inflated or bound from a cursor. The list
 * empties on clear() and refills as views are added.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class StaticViewAdapter extends CursorAdapter2 {

    private ArrayList<View> views = new ArrayList<View>();
    /**
     * Set by clear and reset by any successful add; while true, getCount reports 0.
     */
    private boolean cleared = false;

    public StaticViewAdapter(Context context) {
        super(context, null, null);
    }

    public void addView(View v) {
        addViewAndNotify(v, true);
    }

    public void addViewAndNotify(View v, boolean notify) {
        // A null view is ignored and leaves the cleared flag unchanged.
        if (null == v) return;
        // add the view
        views.add(v);
        cleared = false;
        // notify the change
        if (notify) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // Once cleared, the count is 0 until views are added again. The list itself is emptied.
        return cleared ? 0 : views.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored; the stored view for the position is returned every time.
        return views.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Its own views: never handed to another adapter for reuse.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    protected int getLayoutResId(Cursor data) {
        return 0;
    }

    @Override
    public View newView(Context context, android.database.Cursor cursor, ViewGroup group) {
        return null;
    }

    @Override
    public void bindView(android.view.View view, Context context, android.database.Cursor cursor) {
        super.bindView(view, context, cursor);
    }

    public void clear() {
        views.clear();
        // clear does not notify, so the list redraws only after a later notification, such as
        // adding a view with notify true.
        this.cleared = true;
    }
}
