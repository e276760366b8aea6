package app.recommendation.sync

import g.a.b_2

internal interface RecommendationUpdater {

    /**
     * Applies one RecommendationUpdate and returns the outcome as b_2.
     */
    fun update(recommendationUpdate: RecommendationUpdate): b_2
}
