package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Ids of the theme attributes the code reads by name. */
public final class ColorIds {
    public static final int instructionsBackground = R.attr.instructionsBackground;
}
