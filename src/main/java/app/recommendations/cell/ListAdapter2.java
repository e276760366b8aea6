/*
 * Backs a ListView with a list of ImageRequest groups. Each position's row comes from the factory,
 * which may reuse convertView. The row is given its group and the three listeners, then populated.
 * setItems replaces the list and makes the list redraw.
 */
package app.recommendations.cell;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pritelor.library.feature.recommendations.screen.view.model.ImageRequest;

import java.util.ArrayList;
import java.util.List;

/** The recommendation list: one row of match cells per ImageRequest. */
public class ListAdapter2 extends BaseAdapter {
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;
    private final MatchItemBase.ClickListener ratingListener;
    private final TagGroupFactory rowFactory;
    /**
     * Starts empty, so getCount is 0 before the first setItems; the list passed to setItems is
     * kept as given, not copied.
     */
    private List<ImageRequest> items = new ArrayList<>();

    public ListAdapter2(View.OnLongClickListener longClickListener, View.OnClickListener clickListener,
                        MatchItemBase.ClickListener ratingListener, TagGroupFactory rowFactory) {
        this.longClickListener = longClickListener;
        this.clickListener = clickListener;
        this.ratingListener = ratingListener;
        this.rowFactory = rowFactory;
    }

    public void setItems(List<ImageRequest> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageRequest getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can point at a different group after setItems.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused row still carries the previous position's group and listeners, so every setter
        // below runs on each call.
        TagGroupLayout row = rowFactory.getOrCreateView(parent.getContext(), convertView);
        row.setGroup(items.get(position));
        row.setItemClick(clickListener);
        row.setItemLongClick(longClickListener);
        row.setOnRatingClickListener(ratingListener);
        // populate comes last, once the group and all listeners are set on the row.
        row.populate();
        return row;
    }
}
