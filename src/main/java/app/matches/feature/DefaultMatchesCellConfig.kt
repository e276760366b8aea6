/*
 * Supplies matches cell display options. Four visibility flags come from theme booleans, each with
 * its own default; only the venue flag defaults to off. Two subtype lists are read from JSON-array
 * settings, and the cell icon is built from a drawable resource. Every getter reads its source
 * again on each access, and nothing is cached.
 */
package app.matches.feature

import android.graphics.drawable.Drawable
import app.core.modules.social.matches.R
import com.selbero.azimov.Settings
import com.selbero.azimov.model.ThemeUtils

internal class DefaultMatchesCellConfig : MatchesCellConfig {

    override val isShowFavoriteEnabled: Boolean
        get() = ThemeUtils.getBoolean("matches_cell_show_favorite", true)

    override val isShowTimeEnabled: Boolean
        get() = ThemeUtils.getBoolean("matches_cell_show_time", true)

    override val isShowVenueEnabled: Boolean
        get() = ThemeUtils.getBoolean("matches_cell_show_venue", false)

    override val isShowPhraseEnabled: Boolean
        get() = ThemeUtils.getBoolean("matches_cell_show_phrase", true)

    override val thumbnailSubtypes: List<String>
        get() {
            val thumbnailSubtypes = Settings.getJSONArrayOrDefault(
                "CONFIG_recommendation_cell_show_thumbnail_for_et_subtypes",
                "[]"
            )

            // The range 0..length-1 covers each array index. An empty array gives 0..-1, which is
            // an empty range, so the result is an empty list. Each entry is read with optString,
            // so entries come back as strings.
            return IntRange(0, thumbnailSubtypes.length() - 1)
                .map { index -> thumbnailSubtypes.optString(index) }
        }

    override val ratingSubtypes: List<String>
        get() {
            val ratingSubtypes = Settings.getJSONArrayOrDefault(
                "CONFIG_recommendation_rating_show_button_for_subtypes",
                "[]"
            )

            // Uses the same index walk as thumbnailSubtypes, over the rating-button setting.
            return IntRange(0, ratingSubtypes.length() - 1)
                .map { index -> ratingSubtypes.optString(index) }
        }

    override val icon: Drawable
        get() = ThemeUtils.DrawableBuilder.fromResource(R.drawable.matches_cell_icon).build()
}
