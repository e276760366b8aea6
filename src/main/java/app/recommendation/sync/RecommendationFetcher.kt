package app.recommendation.sync

import g.a.r

internal interface RecommendationFetcher {

    /**
     * Turns one RecommendationRequest into a list of RatingRequest values wrapped in r.
     */
    fun fetch(request: RecommendationRequest): r<List<RatingRequest>>
}
