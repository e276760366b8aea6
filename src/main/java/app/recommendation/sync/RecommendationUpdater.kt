package app.recommendation.sync

import io.reactivex.Completable

interface RecommendationUpdater {

    /**
     * Applies one RecommendationUpdate and returns the outcome as a Completable.
     */
    fun update(recommendationUpdate: RecommendationUpdate): Completable
}
