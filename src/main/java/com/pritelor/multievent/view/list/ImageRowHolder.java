/*
 * Media row that shows only the item's image, loaded from its image URL with the media
 * placeholder, plus the inherited tap handling. The adapter uses it for the "tile" category.
 */
package com.pritelor.multievent.view.list;

import android.view.View;
import android.widget.ImageView;

import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.MediaItem;
import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil.ImageLoader;

class ImageRowHolder extends ClickableRowHolder {

  private final ImageView imageView;

  ImageRowHolder(View itemView, ItemClickListener listener) {
    super(itemView, listener);
    imageView = itemView.findViewById(R.id.indicator_image);
  }

  @Override
  void bind(MediaItem item) {
    super.bind(item);

    final ImageLoader loader = ImageLoader.createFromString(imageView, item.getImageUrl());
    // The placeholder is set before load is called, so the loader already has it when it starts.
    loader.setPlaceholderRes(R.drawable.placeholder_media);

    loader.load();

  }
}
