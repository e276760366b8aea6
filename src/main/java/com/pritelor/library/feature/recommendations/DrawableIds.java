package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Ids of the drawables the code reads by name. */
public final class DrawableIds {
    public static final int actionIcon = R.drawable.actionIcon;
    public static final int headerBackground = R.drawable.headerBackground;
    public static final int labelIcon = R.drawable.labelIcon;
    public static final int registrationIcon = R.drawable.registrationIcon;
}
