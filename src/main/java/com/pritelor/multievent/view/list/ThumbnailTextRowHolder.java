/*
 * Default media row: title, subtitle and a thumbnail image. The adapter uses it for the "list"
 * category and for any unrecognised category or view type.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.MediaItem;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil.ImageLoader;

class ThumbnailTextRowHolder extends ClickableRowHolder {

  private final ImageView imageView;
  private final TextView titleView;
  private final TextView subtitleView;

  ThumbnailTextRowHolder(View itemView, ItemClickListener clickListener) {
    super(itemView, clickListener);
    imageView = itemView.findViewById(R.id.mg_media_item_thumbnail);
    titleView = itemView.findViewById(R.id.mg_media_item_title);
    subtitleView = itemView.findViewById(R.id.mg_media_item_subtitle);
  }


  @Override
  void bind(MediaItem item) {
    // The base bind runs first, so the tap handler always matches the item being shown.
    super.bind(item);

    titleView.setText(item.getTitle());
    subtitleView.setText(item.getSubtitle());

    // Loads the thumbnail URL rather than the full image, with the thumbnail placeholder set
    // before loading.
    final ImageLoader loader = ImageLoader.createFromString(imageView, item.getThumbnailUrl());
    loader.setPlaceholderRes(R.drawable.placeholder_thumbnail);

    loader.load();
  }
}
