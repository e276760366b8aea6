package app.recommendation.sync

import app.recommendations.repository.RecommendationObjectType
import app.recommendations.repository.RecommendationSource
import io.reactivex.Completable
import recommendations.app.RecommendationSettings

/**
 * Refreshes the stored recommendations of every configured sync source (CONFIG_recommendation_sync)
 * from its server; completes when all have answered.
 */
class DefaultListingRecommendationsUseCase(
    private val settings: RecommendationSettings,
    private val repository: RecommendationSource
) : RecommendationUpdater {

    override fun update(recommendationUpdate: RecommendationUpdate): Completable =
        Completable.merge(settings.getSyncSources().map {
            repository.getRemoteRecommendations(it.source, listOf(RecommendationObjectType(it.type, it.subtype)))
                .ignoreElements()
        })
}
