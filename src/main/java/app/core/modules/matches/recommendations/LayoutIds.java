package app.core.modules.matches.recommendations;

import com.selbero.azimov.R;

/** Layouts of the match cells. */
public final class LayoutIds {
    public static final int match_item_detail = R.layout.match_item_detail;
}
