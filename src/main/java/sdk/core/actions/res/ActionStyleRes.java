package sdk.core.actions.res;

import com.selbero.azimov.R;

/** Ids of the theme attributes the code reads by name. */
public final class ActionStyleRes {
    public static final int popupStyle = R.attr.popupStyle;
}
