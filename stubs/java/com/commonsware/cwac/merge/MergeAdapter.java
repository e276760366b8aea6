/*
 * Stand-in for CommonsWare's cwac-merge MergeAdapter (not served on Maven Central): a ListAdapter that shows
 * the added adapters and views one after another, in the order they were added.
 */
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
    private final List<Object> pieces = new ArrayList<>(); // ListAdapter or View
    private final List<Boolean> enabled = new ArrayList<>();
    private final DataSetObserver observer = new DataSetObserver() {
        @Override public void onChanged() { notifyDataSetChanged(); }
        @Override public void onInvalidated() { notifyDataSetInvalidated(); }
    };

    public void addAdapter(ListAdapter adapter) {
        pieces.add(adapter);
        enabled.add(true);
        adapter.registerDataSetObserver(observer);
        notifyDataSetChanged();
    }

    /** A view added alone is not clickable. */
    public void addView(View view) {
        addView(view, false);
    }

    public void addView(View view, boolean isEnabled) {
        pieces.add(view);
        enabled.add(isEnabled);
        notifyDataSetChanged();
    }

    private static int count(Object piece) {
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
    }

    /** Returns {piece index, position inside the piece}. */
    private int[] locate(int position) {
        for (int i = 0; i < pieces.size(); i++) {
            int size = count(pieces.get(i));
            if (position < size) return new int[] {i, position};
            position -= size;
        }
        // A position past the end throws here, so getItem, getItemId, getView, getItemViewType and
        // isEnabled all throw in this stub. The cwac-merge MergeAdapter instead returns null, -1
        // or false for such a position.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Object piece : pieces) total += count(piece);
        return total;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(at[1]) : piece;
    }

    @Override
    public long getItemId(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(at[1]) : -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(at[1], convertView, parent) : (View) piece;
    }

    @Override
    public int getViewTypeCount() {
        int types = 0;
        for (Object piece : pieces) {
            if (piece instanceof ListAdapter) types += ((ListAdapter) piece).getViewTypeCount();
        }
        return Math.max(types, 1);
    }

    /** Each adapter's view types follow those of the adapters before it; added views are never recycled. */
    @Override
    public int getItemViewType(int position) {
        int[] at = locate(position);
        int offset = 0;
        for (int i = 0; i < at[0]; i++) {
            if (pieces.get(i) instanceof ListAdapter) offset += ((ListAdapter) pieces.get(i)).getViewTypeCount();
        }
        Object piece = pieces.get(at[0]);
        if (!(piece instanceof ListAdapter)) return IGNORE_ITEM_VIEW_TYPE;
        int type = ((ListAdapter) piece).getItemViewType(at[1]);
        return type < 0 ? type : offset + type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        int[] at = locate(position);
        Object piece = pieces.get(at[0]);
        return piece instanceof ListAdapter ? ((ListAdapter) piece).isEnabled(at[1]) : enabled.get(at[0]);
    }
}
