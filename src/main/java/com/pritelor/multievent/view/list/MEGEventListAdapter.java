/*
 * RecyclerView adapter for the event list that also serves as the fast scroller's SectionIndexer.
 * The category given at construction fixes one view type for every media row, while header rows
 * always use type 0. onCreateViewHolder inflates the matching holder, and onBindViewHolder fills
 * it. Section queries go to an optional indexer set by the fragment, with neutral answers when
 * none is set.
 */
package com.pritelor.multievent.view.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.multievent.view.HeaderItem;
import com.pritelor.multievent.view.ItemClickListener;
import com.pritelor.multievent.view.ListItem;
import com.pritelor.multievent.view.MediaItem;
import com.selbero.azimov.R;

import java.util.ArrayList;
import java.util.List;

public class MEGEventListAdapter
    extends RecyclerView.Adapter<RowHolder>
    implements SectionIndexer {

  private List<ListItem> items = new ArrayList<>();
  private final ItemClickListener listener;
  /**
   * The view type for every media row: 2 for "tile", 3 for "tile_overlay", and 1 for "list" or any
   * other category.
   */
  private final int tileViewType;
  private SectionIndexer sectionIndexer;

  public MEGEventListAdapter(String category, ItemClickListener listener) {
    this.listener = listener;

    switch (category) {
      case "tile":
        tileViewType = 2;
        break;
      case "tile_overlay":
        tileViewType = 3;
        break;
      case "list":
      default:
        tileViewType = 1;
        break;
    }
  }

  public void addItems(List<ListItem> items) {
    // Existing rows are kept and only the new range is announced; with 20 rows and 10 added,
    // positions 20 to 29 are inserted.
    int startIndex = this.items.size();
    this.items.addAll(items);
    this.notifyItemRangeInserted(startIndex, items.size());
  }

  @Override
  public void onBindViewHolder(@NonNull RowHolder holder, int position) {
    final ListItem item = items.get(position);

    // A holder is bound only when its kind matches the row; a mismatched pair is left as it was.
    if (holder instanceof ClickableRowHolder && item instanceof MediaItem) {
      ((ClickableRowHolder) holder).bind((MediaItem) item);
    } else if (holder instanceof SectionHeaderHolder && item instanceof HeaderItem) {
      ((SectionHeaderHolder) holder).bind((HeaderItem) item);
    }
  }

  @NonNull
  @Override
  public RowHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

    final View view;
    final RowHolder viewHolder;

    final LayoutInflater inflater = LayoutInflater.from(parent.getContext());

    // Type 0 is the header layout, and 2 and 3 are the image and text tile layouts; 1 and any
    // unknown type fall back to the thumbnail row.
    switch (viewType) {
      case 0:
        view = inflater.inflate(R.layout.item_list_section_header, parent, false);
        viewHolder = new SectionHeaderHolder(view);
        break;
      case 2:
        view = inflater.inflate(R.layout.item_media_image, parent, false);
        viewHolder = new ImageRowHolder(view, listener);
        break;
      case 3:
        view = inflater.inflate(R.layout.item_media_text, parent, false);
        viewHolder = new MediaTextRowHolder(view, listener);
        break;
      case 1:
      default:
        view = inflater.inflate(R.layout.item_media_thumbnail, parent, false);
        viewHolder = new ThumbnailTextRowHolder(view, listener);
    }

    return viewHolder;
  }

  public void setItems(List<ListItem> items) {
    // The given list is stored as is, not copied, and later addItems calls add into it.
    this.items = items;
    this.notifyDataSetChanged();
  }

  public void setSectionIndexer(SectionIndexer sectionIndexer) {
    this.sectionIndexer = sectionIndexer;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getPositionForSection(int sectionIndex) {
    // Without an indexer, every section maps to position 0 and every position to section 0.
    return sectionIndexer != null ? sectionIndexer.getPositionForSection(sectionIndex) : 0;
  }

  @Override
  public int getSectionForPosition(int itemIndex) {
    return sectionIndexer != null ? sectionIndexer.getSectionForPosition(itemIndex) : 0;
  }

  @Override
  public Object[] getSections() {
    return sectionIndexer != null ? sectionIndexer.getSections() : new Object[]{};
  }

  @Override
  public int getItemViewType(int position) {
    final ListItem item = this.items.get(position);
    if (item instanceof MediaItem) {
      return tileViewType;
    } else if (item instanceof HeaderItem) {
      return 0;
    } else {
      // A row that is neither media nor header gets type 1, the thumbnail row.
      return 1;
    }
  }
}
