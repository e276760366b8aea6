/*
 * Binds a ListItem into a cell of profile_grid_row, taking its visibility, colour, icon, title,
 * subtitle and badge from the item. The item's click listener becomes the cell's, and unbind
 * clears it so a recycled cell loses the old item's action.
 */
package com.selbero.azimov.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.contracts.ListItem;

/**
 * A cell of the My Profile grid: the item's icon, title, subtitle and badge on its colour; a tap
 * runs the item's click listener.
 */
public class ActionLinkViewHolder extends RecyclerView.ViewHolder {

    public static final int LAYOUT = R.layout.profile_grid_row;

    /**
     * Passed to the item for its visibility, subtitle and click listener, each of which takes the
     * activity.
     */
    protected final FragmentActivity activity;

    public ActionLinkViewHolder(FragmentActivity activity, View itemView) {
        super(itemView);
        this.activity = activity;
    }

    public void bind(ListItem item) {
        itemView.setVisibility(item.isVisible(activity) ? View.VISIBLE : View.GONE);
        itemView.setBackgroundColor(item.getColor());
        ((ImageView) itemView.findViewById(R.id.itemIcon)).setImageDrawable(item.getIconDrawable());
        ((TextView) itemView.findViewById(R.id.itemTitle)).setText(item.getTitle());
        TextView subtitle = itemView.findViewById(R.id.itemSubtitle);
        String text = item.getSubtitle(activity);
        subtitle.setText(text);
        // A null subtitle hides the line, while an empty string keeps it visible.
        subtitle.setVisibility(text == null ? View.GONE : View.VISIBLE);
        TextView badge = itemView.findViewById(R.id.itemBadge);
        badge.setText(String.valueOf(item.getBadgeCount()));
        // The badge text is always set, but it shows only for a count above zero. For example, 0
        // hides the badge and 4 shows "4".
        badge.setVisibility(item.getBadgeCount() > 0 ? View.VISIBLE : View.GONE);
        itemView.setOnClickListener(item.getClickListener(activity));
    }

    public void unbind() {
        itemView.setOnClickListener(null);
    }
}
