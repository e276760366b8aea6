package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Ids of the views the code reads by name. */
public final class CellViewIds {
    public static final int actionSave = R.id.actionSave;
    public static final int headerImage = R.id.headerImage;
    public static final int headerTitle = R.id.headerTitle;
    public static final int instructionsTitle = R.id.instructionsTitle;
}
