package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Layouts of the recommendation list rows. */
public final class LayoutIds {
    public static final int matchHeader = R.layout.match_header;
    public static final int matchInstructions = R.layout.match_instructions;
}
