package com.pritelor.multievent.view;

/** Told when an event row of the catalog list is tapped. */
public interface ItemClickListener {
    void onItemClicked(MediaItem item);
}
