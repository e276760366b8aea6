/*
 * Holds six dimension resource ids as static constants so other code can reach them through this
 * class. The names pair a column height and a row width with each of the Icon, Small and Large
 * sizes.
 */
package shared.core.actions.resources;

import com.selbero.azimov.R;

/** Ids of the dimensions the code reads by name. */
public final class ActionDimens {
    public static final int actionColumnIconHeight = R.dimen.actionColumnIconHeight;
    public static final int actionColumnLargeHeight = R.dimen.actionColumnLargeHeight;
    public static final int actionColumnSmallHeight = R.dimen.actionColumnSmallHeight;
    public static final int actionRowIconWidth = R.dimen.actionRowIconWidth;
    public static final int actionRowLargeWidth = R.dimen.actionRowLargeWidth;
    public static final int actionRowSmallWidth = R.dimen.actionRowSmallWidth;
}
