package com.pritelor.multievent.view.list;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** Base holder of the catalog list's rows. */
public class RowHolder extends RecyclerView.ViewHolder {
    public RowHolder(View itemView) {
        super(itemView);
    }
}
