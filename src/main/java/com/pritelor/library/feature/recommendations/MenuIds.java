package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Menus of the recommendation list. */
public final class MenuIds {
    public static final int matchSelection = R.menu.match_selection;
}
