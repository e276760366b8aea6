package com.selbero.azimov.agenda;

import android.view.View;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;

/**
 * Styles header layouts with the theme.
 */
public final class LayoutHelper {

    private LayoutHelper() {
    }

    /** Gives a header view the theme's header background colour. */
    public static void setupLayout(View header) {
        header.setBackgroundColor(ThemeUtils.getThemeColor(header.getContext(), StringIds.headerBackgroundColor));
    }
}
