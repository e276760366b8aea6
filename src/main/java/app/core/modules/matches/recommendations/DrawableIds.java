package app.core.modules.matches.recommendations;

import com.selbero.azimov.R;

/** Ids of the drawables the code reads by name. */
public final class DrawableIds {
    public static final int thumbnail_placeholder = R.drawable.thumbnail_placeholder;
}
