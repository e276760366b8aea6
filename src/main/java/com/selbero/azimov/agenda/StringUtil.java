package com.selbero.azimov.agenda;

import java.util.Locale;

/** String helpers of the section views. */
public final class StringUtil {

    private StringUtil() {
    }

    /** The header text transform of the theme (headerTextTransform 1): upper case. */
    public static String transform(String text) {
        return text == null ? null : text.toUpperCase(Locale.getDefault());
    }
}
