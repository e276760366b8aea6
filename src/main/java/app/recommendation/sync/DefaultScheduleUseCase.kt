package app.recommendation.sync

import app.recommendations.repository.RecommendationSource
import io.reactivex.Observable
import recommendations.app.RecommendationSettings

/**
 * Recommendations of the request's object types, stored first, then fresh from the source. The
 * request's type names the source; without one, the sync source configured for those object
 * types is used. A disabled request gives an empty list.
 */
class DefaultScheduleUseCase(
    private val settings: RecommendationSettings,
    private val repository: RecommendationSource,
    private val mapper: RecommendationMapper
) : RecommendationFetcher {

    override fun fetch(request: RecommendationRequest): Observable<List<RatingRequest>> {
        if (!request.isEnabled) return Observable.just(emptyList())
        val source = request.type.ifBlank {
            settings.getSyncSources().firstOrNull { s -> request.objectTypes.any { it.type == s.type } }?.source
        }
        return repository.getRecommendations(source, request.objectTypes.toRecommendationObjectTypes())
            .map { mapper.toDtos(it) }
    }
}
