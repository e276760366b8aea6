/*
 * Acts as a list adapter that reports one row while shown and none while hidden. This lets a list
 * show a title, plus an optional icon and message, when there is nothing else to display.
 */
package com.selbero.azimov.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;

/**
 * Shows a single empty-state row while visible
 */
public class EmptyStateAdapter extends BaseAdapter {

    private Integer emptyIcon;
    private String emptyText;
    private String message;
    /**
     * Starts false, so a new adapter shows nothing until show() is called.
     */
    private boolean visible;

    public EmptyStateAdapter(String msg) {
        this.message = msg;
    }

    /**
     * Hides the empty state
     */
    public void hide() {
        this.visible = false;
        this.notifyDataSetChanged();
    }

    /**
     * Show the empty state
     */
    public void show() {
        this.visible = true;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return visible ? 1 : 0;
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no data, so a fresh placeholder object is returned each time.
        return new Object();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // Content is set only when inflating. A recycled view passed back in is returned as it is,
        // keeping its earlier text.
        if (view == null) {
            view = View.inflate(viewGroup.getContext(), ResourceIds3.layoutEmptyItem, null);

            ImageView image = view.findViewById(ResourceIds2.emptyIcon);
            // The icon and the message line are hidden rather than left blank when no value is
            // set.
            if (emptyIcon != null) {
                image.setImageResource(emptyIcon);
            } else {
                image.setVisibility(View.GONE);
            }

            TextView emptyTextView = view.findViewById(ResourceIds2.emptyTitle);
            emptyTextView.setText(message);

            TextView emptyMessageView = view.findViewById(ResourceIds2.emptyMessage);
            if (!TextUtils.isEmpty(emptyText)) {
                emptyMessageView.setText(emptyText);
            } else {
                emptyMessageView.setVisibility(View.GONE);
            }

        }
        return view;
    }


}
