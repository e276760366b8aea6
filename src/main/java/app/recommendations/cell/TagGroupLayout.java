/*
 * Horizontal row that shows one group of items as weighted child cells. The factory sets the
 * compact weight sum, and callers set the group and listeners before populate. Then populate
 * registers the row with the data source, asks it for one cell per item and attaches the stored
 * listeners to each cell.
 */
package app.recommendations.cell;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.pritelor.library.feature.recommendations.screen.view.model.ImageRequest;
import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel;

public class TagGroupLayout extends LinearLayout {
    private ImageRequest group;
    private final RowDataSource dataSource;
    private OnClickListener clickListener;
    private OnLongClickListener longClickListener;
    private MatchItemBase.ClickListener ratingListener;
    /**
     * Fixed at construction. Later applyCompact calls change the weight sum but not this value.
     */
    private final boolean compact;

    public TagGroupLayout(Context context, RowDataSource dataSource, boolean compact) {
        super(context);
        this.dataSource = dataSource;
        this.compact = compact;
        applyCompact(compact);
    }

    private MatchItemBase createTag(ItemViewModel item) {
        return dataSource.createItem(item);
    }

    /**
     * setGroup must be called first, since the loop reads the group's size. Cells are added
     * without removing existing children, and listeners set after this call do not reach cells
     * already created.
     */
    public void populate() {
        dataSource.attachGroup(this);
        for (int i = 0; i < group.size(); i++) {
            ItemViewModel item = group.get(i);
            MatchItemBase view = createTag(item);
            view.setOnLongClickListener(longClickListener);
            view.setOnClickListener(clickListener);
            view.setOnRatingClickListener(ratingListener);
            // The width of 0 lets the weight decide each cell's share, and -1 fills the height.
            // With compact's sum of 4, a weight of 1 takes a quarter of the row; with the normal
            // sum of 2 it takes half.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
            layoutParams.weight = item.getWeight();
            view.setLayoutParams(layoutParams);
            addView(view);
        }
    }

    @Override
    public MatchItemBase getChildAt(int row) {
        return (MatchItemBase) super.getChildAt(row);
    }

    public void applyCompact(boolean compact) {
        if (compact) {
            setWeightSum(4f);
        } else {
            setWeightSum(2f);
        }
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.START);
    }

    public boolean isCompact() {
        return compact;
    }

    public void setGroup(ImageRequest group) {
        this.group = group;
    }

    public void setItemClick(OnClickListener listener) {
        clickListener = listener;
    }

    public void setItemLongClick(OnLongClickListener listener) {
        longClickListener = listener;
    }

    public void setOnRatingClickListener(MatchItemBase.ClickListener listener) {
        ratingListener = listener;
    }
}
