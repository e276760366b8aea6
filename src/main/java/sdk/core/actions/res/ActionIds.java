package sdk.core.actions.res;

import com.selbero.azimov.R;

/** Ids of the views the code reads by name. */
public final class ActionIds {
    public static final int styleTagKey = R.id.styleTagKey;
}
