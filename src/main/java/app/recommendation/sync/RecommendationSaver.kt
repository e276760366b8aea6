/*
 * Saves one RatingRequest under a source, with a flag for removing unmarked recommendations, and
 * completes when done.
 */
package app.recommendation.sync

import io.reactivex.Completable

interface RecommendationSaver {

    fun save(
        source: String,
        recommendationRequest: RatingRequest,
        removeUnmarkedRecommendations: Boolean
    ): Completable
}
