package app.recommendation.sync

import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRatingNotSupportedException
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRegistry
import io.reactivex.Completable

/**
 * Sends a match's rating to the source it came from. None of the registered sources (eventbase,
 * proxy) takes ratings, so every rating is refused with [RecommendationRatingNotSupportedException].
 */
class DefaultRemoteRecommendationsUseCase(@Suppress("unused") private val registry: RecommendationRegistry) : RecommendationSaver {

    override fun save(source: String, recommendationRequest: RatingRequest, removeUnmarkedRecommendations: Boolean): Completable =
        Completable.error(RecommendationRatingNotSupportedException(source))
}
