/*
 * Answers a matches request by asking the fetcher for the recommendations of the request's object
 * types, then keeping only the requested object ids when any are given, and mapping the rest to
 * Recommendation models.
 */
package app.recommendation.sync

import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.contracts.StateResolver
import io.reactivex.Observable
import java.util.Calendar
import recommendations.app.RecommendationSettings

/**
 * The matches of a request: the recommendations of its object types, limited to the requested
 * object ids when there are any.
 */
class DefaultMatchesUseCase(
    private val fetcher: RecommendationFetcher,
    private val settings: RecommendationSettings,
    private val preferences: Observable<AppPreferences>,
    private val calendar: Calendar,
    private val accessValidator: StateResolver
) : RecommendationsUseCase {

    override fun execute(request: RecommendationsRequestDto): Observable<RecommendationsResponse> {
        // A null objectIds and an empty id list both give an empty set, which means no filtering.
        val ids = request.objectIds?.ids.orEmpty().toSet()
        val fetchRequest = object : RecommendationRequest {
            // A blank type leaves the choice of source to the fetcher; DefaultScheduleUseCase then
            // picks the sync source configured for these object types.
            override val type = ""
            override val objectTypes = request.objectTypes
            // Enabled, so DefaultScheduleUseCase does not answer with its empty result for
            // disabled requests.
            override val isEnabled = true
        }
        // The filter runs on each emission; for example, ids {"12"} keeps only items whose
        // objectId is "12".
        return fetcher.fetch(fetchRequest).map { items ->
            RecommendationsResponse(RecommendationMapper().toModels(if (ids.isEmpty()) items else items.filter { it.objectId in ids }))
        }
    }
}
