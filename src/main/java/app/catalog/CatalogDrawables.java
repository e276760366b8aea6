package app.catalog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ViewUtils;

/**
 * Drawable support for the event catalog list.
 */
public class CatalogDrawables {

    /**
     * Retrieves the multi-event catalog background.
     *
     * @param context app context
     * @return the "actionbar_me_bg" drawable, or the action bar color if it is missing
     */
    public Drawable getBackgroundDrawable(Context context) {
        // The class keeps no state, and each method reads from the context it is given. The name
        // lookup can return null, so this falls back to a plain color from the same resource as
        // getActionBarColor.
        Drawable background = ViewUtils.getDrawableByName(context, "actionbar_me_bg");
        if (background != null) {
            return background;
        }
        return new ColorDrawable(ContextCompat.getColor(context, StringIds.multi_event_action_bar));
    }

    /**
     * Determines the action bar background color.
     *
     * @param context app context
     * @return action bar background color
     */
    public int getActionBarColor(Context context) {
        // ContextCompat.getColor throws Resources.NotFoundException for a missing color, and there
        // is no fallback here.
        return ContextCompat.getColor(context, StringIds.multi_event_action_bar);
    }

    /**
     * @param context app context
     * @return the "multievent_icon" drawable
     */
    public Drawable getIconDrawable(Context context) {
        // The result is not null-checked, so this can be null when no drawable has that name,
        // unlike getBackgroundDrawable.
        return ViewUtils.getDrawableByName(context, "multievent_icon");
    }

    /**
     * @param context app context
     * @return column count from resources
     */
    public int getColumnCount(Context context) {
        // Column count and maximum columns are separate integer resources, and nothing here keeps
        // one below the other.
        return context.getResources().getInteger(Fonts.multi_event_column_count);
    }

    /**
     * @param context app context
     * @return text color
     */
    public int getTextColor(Context context) {
        return ContextCompat.getColor(context, StringIds.multi_event_text);
    }

    /**
     * @param context app context
     * @return accent color
     */
    public int getAccentColor(Context context) {
        return ContextCompat.getColor(context, StringIds.multi_event_accent);
    }

    /**
     * @param context app context
     * @return placeholder event drawable
     */
    public Drawable getPlaceholderDrawable(Context context) {
        return ContextCompat.getDrawable(context, ResourceIds.multi_event_placeholder);
    }

    /**
     * @param context app context
     * @return secondary color
     */
    public int getSecondaryColor(Context context) {
        return ContextCompat.getColor(context, StringIds.multi_event_secondary);
    }

    /**
     * @param context app context
     * @return tertiary color
     */
    public int getTertiaryColor(Context context) {
        return ContextCompat.getColor(context, StringIds.multi_event_tertiary);
    }

    /**
     * @param context app context
     * @return the maximum number of columns
     */
    public int getMaxColumns(Context context) {
        return context.getResources().getInteger(Fonts.multi_event_max_columns);
    }
}
