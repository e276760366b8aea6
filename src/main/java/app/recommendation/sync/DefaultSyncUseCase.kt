package app.recommendation.sync

import app.recommendations.repository.RecommendationSource
import io.reactivex.Completable

/** Hides the given matches: they are marked deleted in the repository. */
class DefaultSyncUseCase(
    private val repository: RecommendationSource,
    private val mapper: RecommendationMapper
) : SyncUseCase {
    override fun execute(recommendations: List<RatingRequest>): Completable =
        repository.markDeleted(mapper.toModels(recommendations))
}
