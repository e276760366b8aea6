/*
 * Supplies the default icon and phrase for a recommendation's details, chosen per RatingRequest.
 */
package app.matches.feature

import android.graphics.drawable.Drawable
import app.recommendation.sync.RatingRequest

interface RecommendationDetailsDisplay {

    fun getDefaultIcon(recommendation: RatingRequest): Drawable

    fun getDefaultPhrase(recommendation: RatingRequest): String
}
