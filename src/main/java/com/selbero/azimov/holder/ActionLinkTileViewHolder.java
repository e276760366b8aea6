package com.selbero.azimov.holder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;

/**
 * A tile of the My Profile grid: the cell's content laid out as a square tile.
 */
public class ActionLinkTileViewHolder extends ActionLinkViewHolder {

    public static final int LAYOUT = R.layout.profile_grid_tile;

    public ActionLinkTileViewHolder(FragmentActivity activity, View itemView) {
        super(activity, itemView);
    }
}
