package com.pritelor.library.feature.recommendations.screen.view.model;

import java.util.ArrayList;

/** One row of the recommendation list: cells whose spans fill at most 4 (compact) or 2 slots. */
public class ImageRequest extends ArrayList<ItemViewModel> {
    private final boolean compact;

    public ImageRequest(boolean compact) {
        this.compact = compact;
    }

    public int maxItems() {
        return compact ? 4 : 2;
    }

    /** Adds the item if it still fits in the row. */
    public boolean tryAdd(ItemViewModel item) {
        int used = 0;
        for (ItemViewModel each : this) {
            used += each.span();
        }
        return used + item.span() <= maxItems() && add(item);
    }
}
