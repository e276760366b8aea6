package app.recommendation.sync

import g.a.b_2

/**
 * Saves a single RatingRequest tagged with the given source string.
 */
internal interface RecommendationSaver {

    fun save(
        source: String,
        recommendationRequest: RatingRequest,
        removeUnmarkedRecommendations: Boolean
    ): b_2
}
