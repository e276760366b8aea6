/*
 * Media row showing the item's title, subtitle and full image, plus the inherited tap handling.
 * The adapter uses it for the "tile_overlay" category.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.MediaItem;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil.ImageLoader;

class MediaTextRowHolder extends ClickableRowHolder  {

  private final ImageView imageView;
  private final TextView titleView;
  private final TextView subtitleView;

  MediaTextRowHolder(View itemView, ItemClickListener clickListener) {
    super(itemView, clickListener);
    imageView = itemView.findViewById(R.id.indicator_image);
    titleView = itemView.findViewById(R.id.mg_media_item_title);
    subtitleView = itemView.findViewById(R.id.mg_media_item_subtitle);
  }

  @Override
  void bind(MediaItem item) {
    // Calling the base first installs the click handler for this item before the views are filled.
    super.bind(item);

    titleView.setText(item.getTitle());
    subtitleView.setText(item.getSubtitle());

    final ImageLoader loader = ImageLoader.createFromString(imageView, item.getImageUrl());
    // Uses the image URL and the media placeholder, where the thumbnail row uses the thumbnail
    // ones.
    loader.setPlaceholderRes(R.drawable.placeholder_media);

    loader.load();

  }
}
