package com.pritelor.library.feature.recommendations;

import com.selbero.azimov.R;

/** Ids of the strings the code reads by name. */
public final class StringIds {
    public static final int labelAction = R.string.labelAction;
    public static final int registrationAction = R.string.registrationAction;
    public static final int settingsAction = R.string.settingsAction;
    public static final int textAction = R.string.textAction;
}
