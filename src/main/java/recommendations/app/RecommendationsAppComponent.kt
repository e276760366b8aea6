/*
 * Contract for the recommendation feature's component: it exposes the shared repository, settings
 * and remote registry, and creates the use cases for download, matches, listing updates and remote
 * saves.
 */
package recommendations.app

import app.component.Payload
import app.recommendation.sync.RecommendationSaver
import app.recommendation.sync.RecommendationUpdater
import app.recommendation.sync.RecommendationsUseCase
import app.recommendation.sync.SyncUseCase
import app.recommendations.repository.RecommendationSource
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRegistry

interface RecommendationsAppComponent : Payload {

    fun createDownloadUseCase(): SyncUseCase
    fun getRepository(): RecommendationSource
    fun getSettings(): RecommendationSettings
    fun getRemoteSource(): RecommendationRegistry

    fun createMatchesUseCase(): RecommendationsUseCase
    fun createListingUseCase(): RecommendationUpdater
    fun createRemoteUseCase(): RecommendationSaver
}
