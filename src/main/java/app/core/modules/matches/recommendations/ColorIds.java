package app.core.modules.matches.recommendations;

import com.selbero.azimov.R;

/** Ids of the colors the code reads by name. */
public final class ColorIds {
    public static final int placeholder_background = R.color.placeholder_background;
}
