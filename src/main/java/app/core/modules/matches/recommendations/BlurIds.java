package app.core.modules.matches.recommendations;

import com.selbero.azimov.R;

/** Ids of the integers the code reads by name. */
public final class BlurIds {
    public static final int blur_alpha = R.integer.blur_alpha;
    public static final int blur_radius = R.integer.blur_radius;
}
