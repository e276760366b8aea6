/*
 * Row holder that passes taps on a media row to the click listener it was built with.
 */
package com.pritelor.multievent.view.list;

import android.view.View;

import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.MediaItem;

class ClickableRowHolder extends RowHolder {

  private final ItemClickListener listener;

  ClickableRowHolder(View itemView, ItemClickListener clickListener) {
    super(itemView);
    listener = clickListener;
  }

  private void onItemClicked(MediaItem item, View v) {
    listener.onItemClicked(item);
  }

  void bind(MediaItem item) {
    // Each bind replaces the click handler, so a recycled row reports the item it currently shows.
    this.itemView.setOnClickListener(v -> onItemClicked(item, v));
  }
}
