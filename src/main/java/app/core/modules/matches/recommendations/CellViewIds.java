package app.core.modules.matches.recommendations;

import com.selbero.azimov.R;

/** Ids of the views the code reads by name. */
public final class CellViewIds {
    public static final int background = R.id.background;
    // empty_*: the views of EmptyView.Builder's state view (layout empty_state_view).
    public static final int empty_button = R.id.action;
    public static final int empty_icon = R.id.icon;
    public static final int empty_message = R.id.message;
    public static final int empty_title = R.id.empty_title;
    public static final int favorite = R.id.favorite;
    public static final int subtitle = R.id.subtitle;
    public static final int tags = R.id.tags;
    public static final int thumbnail = R.id.thumbnail;
    public static final int title = R.id.title;
    public static final int top_right_image = R.id.top_right_image;
    public static final int view_holder = R.id.view_holder;
}
