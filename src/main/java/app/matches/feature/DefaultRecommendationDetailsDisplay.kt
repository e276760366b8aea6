/*
 * Gives fixed fallbacks for recommendation details: an icon built from a drawable resource, and a
 * phrase from a settings string that falls back to a bundled resource.
 */
package app.matches.feature

import android.graphics.drawable.Drawable
import app.core.modules.social.matches.R
import app.recommendation.sync.RatingRequest
import com.selbero.azimov.Settings
import com.selbero.azimov.model.ThemeUtils

internal class DefaultRecommendationDetailsDisplay : RecommendationDetailsDisplay {

    /**
     * The recommendation argument is not read here, so every recommendation gets the same icon and
     * the same phrase.
     */
    override fun getDefaultIcon(recommendation: RatingRequest): Drawable =
        ThemeUtils.DrawableBuilder.fromResource(R.drawable.recommendation_details_icon).build()

    override fun getDefaultPhrase(recommendation: RatingRequest): String =
        Settings.requireString(
            "SEMANTICS_recommendation_details_display_default_phrase",
            R.string.recommendation_details_display_default_phrase
        )
}
