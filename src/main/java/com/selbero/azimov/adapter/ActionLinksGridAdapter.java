/*
 * Feeds a RecyclerView grid whose position 0 is always a header and whose other positions map to
 * items at position - 1. getItemViewType gives -1 for the header, 1 for tile items and 0 for other
 * items, and onCreateViewHolder creates the matching holder for each type. The span lookup gives
 * the header the full spanCount and each item its own span size. The grid's layout manager must
 * use getSpanSizeLookup with the same span count for the header to fill a row.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.contracts.ListItem;
import com.selbero.azimov.holder.ActionLinkTileViewHolder;
import com.selbero.azimov.holder.ActionLinkViewHolder;
import com.selbero.azimov.holder.HeaderViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for action links
 */
public class ActionLinksGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final FragmentActivity activity;
    private final int spanCount;
    /**
     * Starts empty, so before setItems the adapter shows only the header.
     */
    private List<ListItem> items = new ArrayList<>();
    private GridLayoutManager.SpanSizeLookup spanSizeLookup;

    public ActionLinksGridAdapter(FragmentActivity activity, int spanCount) {
        this.activity = activity;
        this.spanSizeLookup = new HeaderSpanSizeLookup();
        this.spanCount = spanCount;
    }


    private View inflateView(ViewGroup parent, int layout) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Link holders are unbound when recycled, so their state does not leak into the next item
        // they show.
        if (holder instanceof ActionLinkViewHolder) {
            ((ActionLinkViewHolder) holder).unbind();
        }
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return spanSizeLookup;
    }


    public void setItems(List<ListItem> items) {
        // The list reference is stored directly; notifyDataSetChanged rebinds every position,
        // including the header.
        this.items = items;
        // notify data changed
        notifyDataSetChanged();
    }

    /**
     * Returns the item index for the adapter position, skipping
     * the header at position 0
     *
     * @param position the adapter position
     * @return the index in the item list
     */
    private int toItemIndex(int position) {
        return position - 1;
    }


    @Override
    public int getItemCount() {
        // One extra position for the header: 5 items give 6 positions, and positions 1..5 map to
        // item indexes 0..4.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return -1;
        }
        ListItem item = items.get(toItemIndex(position));
        // Tile items get type 1 and ActionLinkTileViewHolder; all other items get type 0 and the
        // plain ActionLinkViewHolder.
        return (item.isTile() ? 1 : 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).bind();
        } else if (holder instanceof ActionLinkViewHolder) {
            ListItem item = items.get(toItemIndex(position));
            ((ActionLinkViewHolder) holder).bind(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case -1:
                return new HeaderViewHolder(activity, inflateView(parent, HeaderViewHolder.LAYOUT));
            case 1:
                return new ActionLinkTileViewHolder(activity, inflateView(parent, ActionLinkTileViewHolder.LAYOUT));
            default:
                return new ActionLinkViewHolder(activity, inflateView(parent, ActionLinkViewHolder.LAYOUT));
        }
    }

    private class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
        @Override
        public int getSpanSize(int position) {
            if (position == 0) {
                // The header spans every column of the grid.
                return spanCount;
            }
            // Uses the same position - 1 mapping as binding, so each item's span size matches the
            // holder drawn there.
            return items.get(toItemIndex(position)).getSpanSize();
        }
    }


}
