/*
 * Feeds a list of DateCellRenderer items to a list view; each item builds its own row through
 * decorate, which also receives the convertView for reuse.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.selbero.azimov.contracts.DateCellRenderer;
import com.selbero.azimov.events.DateListItem;
import com.selbero.azimov.events.EventFavoriteListItem;
import com.selbero.azimov.events.FavoriteListItem;

import java.util.List;

public class ListItemAdapter extends ArrayAdapter<DateCellRenderer> {
    public ListItemAdapter(Context context, int id, List<DateCellRenderer> items) {
        super(context, id, items);
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in this order, so an item matching several classes takes the first match's
        // type; every type stays below the 20 from getViewTypeCount, as ListView requires.
        if (getItem(position) instanceof DateListItem) {
            return 3;
        }
        if (getItem(position) instanceof EventFavoriteListItem) {
            return 1;
        }
        if (getItem(position) instanceof FavoriteListItem) {
            return 2;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 20;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getItem(i).decorate(view);
    }


}
