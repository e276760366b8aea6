/*
 * Fetches recommendations for a request as a stream of RatingRequest lists.
 */
package app.recommendation.sync

import io.reactivex.Observable

interface RecommendationFetcher {

    fun fetch(request: RecommendationRequest): Observable<List<RatingRequest>>
}
