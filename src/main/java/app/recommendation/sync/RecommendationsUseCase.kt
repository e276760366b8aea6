package app.recommendation.sync

import io.reactivex.Completable
import io.reactivex.Observable

/** Recommendations for a request, again whenever the stored ones change. */
interface RecommendationsUseCase {
    fun execute(request: RecommendationsRequestDto): Observable<RecommendationsResponse>
}

/** Hides the given matches from later results. */
interface SyncUseCase {
    fun execute(recommendations: List<RatingRequest>): Completable
}
