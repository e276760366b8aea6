package app.recommendation.sync

import io.reactivex.Completable

internal interface RecommendationUpdater {

    /**
     * Applies one RecommendationUpdate and returns the outcome as b_2.
     */
    fun update(recommendationUpdate: RecommendationUpdate): Completable
}
