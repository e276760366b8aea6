/*
 * Holds the ids of six dimension resources as static constants, so code can reach them through
 * this class instead of the generated R class.
 */
package sdk.core.actions.res;

import com.selbero.azimov.R;

/** Ids of the dimensions the code reads by name. */
public final class ActionDimenRes {
    public static final int cornerRadius = R.dimen.cornerRadius;
    public static final int elevation = R.dimen.elevation;
    public static final int itemWidth = R.dimen.itemWidth;
    public static final int margin = R.dimen.margin;
    public static final int spacing = R.dimen.spacing;
    public static final int strokeWidth = R.dimen.strokeWidth;
}
