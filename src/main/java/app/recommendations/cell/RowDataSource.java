package app.recommendations.cell;

import android.app.Activity;

import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel;
import com.selbero.azimov.events.NavigationRequest;

import app.recommendation.sync.ObjectTypeDto;

import java.util.List;

/**
 * Cells of the match rows: attendees get the detail cell, other objects the generic cell of the
 * screen's subtype, fillers an inert cell. Cells of a row being refilled are pooled for reuse.
 */
public class RowDataSource {
    private static final int FILLER = 0;
    private static final int DETAIL = 1;
    private static final int ITEM = 2;

    private final Activity host;
    private final NavigationRequest request;
    private final String subtype;
    private final ViewPool<MatchItemBase> pool = new ViewPool<>();

    public RowDataSource(Activity host, NavigationRequest request, String title, List<ObjectTypeDto> filters) {
        this.host = host;
        this.request = request;
        this.subtype = filters.isEmpty() ? null : filters.get(0).getSubtype();
    }

    private int typeOf(ItemViewModel item) {
        if (item.isFiller()) {
            return FILLER;
        }
        return "a".equals(item.dataObject().getTypeCode()) ? DETAIL : ITEM;
    }

    /** Moves the row's cells to the pool. */
    public void attachGroup(TagGroupLayout group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            MatchItemBase view = group.getChildAt(i);
            pool.recycle(typeOf(view.getMatch()), view);
        }
        group.removeAllViews();
    }

    public MatchItemBase createItem(ItemViewModel item) {
        int type = typeOf(item);
        MatchItemBase view = pool.obtain(type);
        if (view == null) {
            if (type == FILLER) {
                view = new StaticTagView(host);
            } else if (type == DETAIL) {
                view = new DetailTagView(host);
            } else {
                view = new MatchItemView(host, subtype);
            }
        }
        view.bind(item, request, host);
        return view;
    }
}
